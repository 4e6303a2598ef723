/*
 * Drives the photographer's booking-order, series and work-area screens under Robolectric against
 * the local TestServer. Each test seeds the server through ApiManager with the blocking call
 * helper, builds an activity, clicks its views, and checks views, started intents, activity
 * results and the server's own state. Waits go through TestServer.await, and idle() drains the
 * main looper after each click so posted work runs before the next step. TestServer.SERVER is
 * shared by all tests; the failure tests set its down flag and clear it in finally, and the tests
 * that sign in each use their own phone number.
 */
package com.calvonex.photo.orders;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.BookingOrderActivity;
import com.calvonex.photo.activity.NewBookingOrderActivity;
import com.calvonex.photo.activity.NewSeriesActivity;
import com.calvonex.photo.activity.OrderDetailsActivity;
import com.calvonex.photo.activity.OrderShareActivity;
import com.calvonex.photo.activity.SeriesActivity;
import com.calvonex.photo.activity.WorkareaActivity;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.app.PhotoApplication;
import com.calvonex.photo.model.GroupOrder;
import com.calvonex.photo.model.Order;
import com.calvonex.photo.model.Series;
import com.calvonex.photo.model.User;
import com.calvonex.photo.model.response.BookingOrderResponse;
import com.calvonex.photo.model.response.PackagesResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group orders, series and work areas as a photographer drives them. Phones 1380808xxxx. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Runs before every test. The launch's pending sign-in intent is popped here so that the first
     * getNextStartedActivity in a test returns an intent that the test itself caused.
     */
    @Before
    public void start() {
        shadowOf(StartTest.launch()).getNextStartedActivity(); // installs the local area database; drops the sign-in it opens
    }

    /**
     * The order list loads from the server. A row opens details with the order id, new_ll opens
     * the empty form, and a notification reloads the list. A reload that fails must also remove
     * the rows already on screen.
     */
    @Test
    public void bookingOrdersListOpensOrderAndFormAndReloadsOnChange() throws Exception {
        signIn("13808080001", true);
        String pkg = newSeries("套系一");
        String id = newOrder(pkg, "团拍一");
        BookingOrderActivity list = Robolectric.buildActivity(BookingOrderActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The adapter fills asynchronously from the server reply, so its count is polled rather
        // than asserted straight after setup.
        TestServer.await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("团拍一", text(row(rv, 0), R.id.name));

        // getNextStartedActivity pops one intent at a time, so each click's intent is checked
        // before the next click queues another.
        row(rv, 0).performClick(); idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("order_id"));

        list.findViewById(R.id.new_ll).performClick(); idle();
        assertEquals(NewBookingOrderActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The second order exists only on the server until the application's observer is notified;
        // the await then waits for the reloaded adapter to hold both orders.
        newOrder(pkg, "团拍二");
        ((PhotoApplication) list.getApplication()).notifyObserver(273, new Bundle());
        TestServer.await(() -> rv.getAdapter().getItemCount() == 2);

        assertEquals(2, rv.getChildCount()); // as the screen lays them out
        TestServer.SERVER.down = true; // a refresh that fails leaves no old row to tap
        try {
            ((PhotoApplication) list.getApplication()).notifyObserver(273, new Bundle());
            idle();
            // Zero children, rather than an unchanged adapter count, shows that the rows laid out
            // from the earlier load were dropped.
            assertEquals(0, rv.getChildCount());
        } finally {
            // Restored in finally because SERVER is static; a failed assertion would otherwise
            // leave every later test with the server down.
            TestServer.SERVER.down = false;
        }
    }

    /**
     * Covers the whole create path: the address comes from the location fix, the series comes back
     * as a pick result, and the times come from picker dialogs. After saving, the details screen
     * shows the new order.
     */
    @Test
    public void newOrderLocatesPicksSeriesAndTimesThenCreates() throws Exception {
        signIn("13808080002", false);
        newSeries("套系二");
        locateAt(113.93, 22.53);
        NewBookingOrderActivity form = Robolectric.buildActivity(NewBookingOrderActivity.class).setup().get();
        // The address is resolved from the fix asynchronously, so the test waits until province,
        // city and district all show.
        TestServer.await(() -> text(form, R.id.shoot_address).equals("广东省 深圳市 南山区"));

        form.findViewById(R.id.cover).performClick(); idle();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("is_select", false));
        // The series list is built from the pick intent itself so it sees is_select. Its row click
        // then finishes it with a result, which receiveResult hands back to the form.
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, pick).setup().get();
        RecyclerView rv = series.findViewById(R.id.recycler_view);
        TestServer.await(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).findViewById(R.id.item_ll).performClick(); idle();
        assertTrue(series.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(series).getResultCode(), shadowOf(series).getResultIntent());

        type(form, R.id.task_name, "周末团拍");
        type(form, R.id.address, "海岸城");
        form.findViewById(R.id.shooting_date_ll).performClick(); idle();
        submitPicker(p -> p.get(0).setValue(p.get(0).getValue() + 1)); // next year
        form.findViewById(R.id.start_shoot_time).performClick(); idle();
        submitPicker(p -> { }); // 09:00
        form.findViewById(R.id.end_shoot_time).performClick(); idle();
        submitPicker(p -> p.get(0).setValue(11)); // 11:00
        form.findViewById(R.id.end_date_ll).performClick(); idle();
        submitPicker(p -> { }); // today
        type(form, R.id.shooting_charges, "100");
        form.findViewById(R.id.add_icon).performClick(); idle();
        // Worked total: the typed charge of 100 times the people count after one add_icon press
        // gives 200.00. The details screen later shows that count as the 2 in "( 0/2)".
        assertEquals("合计：¥200.00", text(form, R.id.money));

        form.findViewById(R.id.save).performClick(); idle();
        TestServer.await(form::isFinishing);
        // The details screen opened by the finishing form must load the order just created, whose
        // name is the typed one and whose joined count starts at zero.
        OrderDetailsActivity details = TestServer.next(form, OrderDetailsActivity.class);
        TestServer.await(() -> text(details, R.id.name).equals("周末团拍"));
        assertEquals("( 0/2)", text(details, R.id.user_count));
    }

    /** 朝阳区 is a district of Beijing and of Changchun: a fix in Changchun takes Changchun's. */
    @Test
    public void orderFormLocatesTheDistrictOfTheLocatedCity() {
        locateAt(125.29, 43.83);
        NewBookingOrderActivity form = Robolectric.buildActivity(NewBookingOrderActivity.class).setup().get();
        TestServer.await(() -> text(form, R.id.shoot_address).equals("吉林省 长春市 朝阳区"));
        // The stored district code, read by reflection, must also be the one under the located
        // city, not just the label.
        assertEquals("220104", ReflectionHelpers.<GroupOrder>getField(form, "mGroupOrder").getAddress3());
    }

    /**
     * Runs without signing in. A series id is handed back as a pick result without opening the
     * series list, and saving with the name left empty must show the toast.
     */
    @Test
    public void orderFormRefusesEmptyName() {
        NewBookingOrderActivity form = Robolectric.buildActivity(NewBookingOrderActivity.class).setup().get();
        form.findViewById(R.id.cover).performClick(); idle();
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_package_id", "p1"));
        form.findViewById(R.id.save).performClick(); idle();
        assertEquals("请填写任务名称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderDetailsStartsShootClosesOrderAndGoesToShare() throws Exception {
        signIn("13808080004", false);
        String pkg = newSeries("套系四");
        String pending = newOrder(pkg, "待发布团拍");
        OrderDetailsActivity details = details(pending);
        // An order nobody has joined offers publishing; its click opens the share screen with the
        // Order parcelled under order_object.
        assertEquals("发布约单", text(details, R.id.control));
        details.findViewById(R.id.control).performClick(); idle();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(pending, ((Order) share.getParcelableExtra("order_object")).getOrder_id());

        String full = newOrder(pkg, "满员团拍");
        // Two joins fill the two places newOrder sets, which turns the control into starting the
        // shoot.
        TestServer.SERVER.joinGroupOrder(full, "顾客甲", "13900000001");
        TestServer.SERVER.joinGroupOrder(full, "顾客乙", "13900000002");
        OrderDetailsActivity shoot = details(full);
        assertEquals("( 2/2)", text(shoot, R.id.user_count));
        assertEquals("开始拍摄", text(shoot, R.id.control));
        // The location line is newOrder's four address parts joined with no spaces.
        assertEquals("广东省深圳市南山区海岸城", text(shoot, R.id.location));
        shoot.findViewById(R.id.control).performClick(); idle();
        // The live screen starts only after the shoot request answers, so the test polls for it.
        // The class is matched by its name string.
        TestServer.await(() -> shadowOf(shoot).peekNextStartedActivity() != null);
        assertEquals("com.calvonex.photo.activity.Live.LiveDetailActivity",
                shadowOf(shoot).getNextStartedActivity().getComponent().getClassName());
        assertEquals("WAIT_SELECT", order(full).getStatus());

        // The first details screen is still open. right_tv asks for confirmation, and the positive
        // button closes the order, finishes with RESULT_OK and leaves the order CLOSED on the
        // server.
        details.findViewById(R.id.right_tv).performClick(); idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
        TestServer.await(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals("CLOSED", order(pending).getStatus());
    }

    @Test
    public void shareReleasesOrderThenSharesTheCardToWeChat() throws Exception {
        signIn("13808080005", false);
        String id = newOrder(newSeries("套系五"), "分享团拍");
        // The share screen takes the full Order as a parcelable, so it is fetched from the server
        // first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderShareActivity.class)
                .putExtra("order_object", order(id));
        OrderShareActivity share = Robolectric.buildActivity(OrderShareActivity.class, intent).setup().get();
        assertEquals("分享团拍", text(share, R.id.share_name));
        // Each poll moves the main looper clock on by 100 ms, so delayed posts run until the QR
        // image is set.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((android.widget.ImageView) share.findViewById(R.id.qr_code)).getDrawable() != null;
        });

        share.findViewById(R.id.control).performClick(); idle();
        TestServer.await(() -> share.getSupportFragmentManager().findFragmentByTag("share_menu") != null);
        // Pressing control must release the order on the server, leaving it PENDING, before the
        // share_menu dialog fragment appears.
        assertEquals("PENDING", order(id).getStatus());
        Dialog menu = ((DialogFragment) share.getSupportFragmentManager().findFragmentByTag("share_menu")).getDialog();
        menu.findViewById(R.id.share_friend).performClick(); idle(); // handed to the WeChat SDK
        assertTrue(share.isFinishing());
    }

    /**
     * Rows come newest first. A row click opens the editor, right_tv toggles edit mode with delete
     * buttons, and delete removes the series on the server. A refresh after the editor that fails
     * empties the list.
     */
    @Test
    public void seriesListPicksOpensAndDeletesInEditMode() throws Exception {
        signIn("13808080006", false);
        newSeries("旧套系");
        String newer = newSeries("新套系");
        SeriesActivity list = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        TestServer.await(() -> rv.getAdapter().getItemCount() == 2);
        // newer was created second but sits at row 0, which shows the newest-first order.
        assertEquals("新套系", text(row(rv, 0), R.id.name));

        row(rv, 0).findViewById(R.id.item_ll).performClick(); idle();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(NewSeriesActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer, edit.getStringExtra("package_id"));

        list.findViewById(R.id.right_tv).performClick(); idle();
        assertEquals("完成", text(list, R.id.right_tv));
        View delete = row(rv, 0).findViewById(R.id.delete_ll);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick(); idle();
        TestServer.await(() -> rv.getAdapter().getItemCount() == 1);
        // The server must agree with the list: only the older series is left.
        List<Series> left = packages();
        assertEquals(1, left.size());
        assertEquals("旧套系", left.get(0).getName());

        assertEquals(1, rv.getChildCount());
        TestServer.SERVER.down = true; // back from the editor, the refresh fails: no old row to tap
        try {
            // A RESULT_OK from the editor makes the list reload, which fails here with the server
            // down.
            shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
            idle();
            assertEquals(0, rv.getChildCount());
        } finally {
            TestServer.SERVER.down = false;
        }
    }

    /**
     * Picks a photo from the gallery, uploads it, fills the form and saves. It then reopens the
     * series, adds a second photo, deletes the first while the upload is pending, and finally
     * deletes the series.
     */
    @Test
    public void newSeriesUploadsPickedPhotoSavesThenDeletes() throws Exception {
        signIn("13808080007", false);
        NewSeriesActivity form = Robolectric.buildActivity(NewSeriesActivity.class).setup().get();
        assertEquals("新建套系", text(form, R.id.titlebar_title));
        RecyclerView rv = form.findViewById(R.id.recycler_view);
        // With no photos yet, the only cell is the add cell at row 0.
        row(rv, 0).performClick(); idle(); // the add cell
        Activity gallery = TestServer.next(form, cn.finalteam.rxgalleryfinal.GalleryPickActivity.class);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        Files.write(jpg.toPath(), jpeg());
        // A JPEG written to the cache is returned as a file Uri, as a chooser would return it.
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        // Two items means the picked photo plus the add cell; the status view hides once the
        // upload has finished.
        TestServer.await(() -> rv.getAdapter().getItemCount() == 2);
        TestServer.await(() -> row(rv, 0).findViewById(R.id.status).getVisibility() == View.GONE);

        type(form, R.id.name, "外景套系");
        type(form, R.id.piece_count, "20");
        type(form, R.id.truing_count, "5");
        type(form, R.id.shoot_duration, "2");
        form.findViewById(R.id.series_category_ll).performClick(); idle();
        submitPicker(p -> { });
        form.findViewById(R.id.save).performClick(); idle();
        TestServer.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Series saved = packages().get(0);
        assertEquals("外景套系", saved.getName());
        // The saved series' first photo key must have bytes stored on the test server, which
        // proves the upload reached it.
        assertNotNull(TestServer.SERVER.fileBytes(saved.getPhotos().get(0).getPhoto_key()));

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewSeriesActivity.class)
                .putExtra("package_id", saved.getPackage_id());
        NewSeriesActivity editor = Robolectric.buildActivity(NewSeriesActivity.class, edit).setup().get();
        TestServer.await(() -> text(editor, R.id.name).equals("外景套系"));
        RecyclerView grid = editor.findViewById(R.id.recycler_view);
        // Reopened, the grid holds the saved photo at row 0 and the add cell at row 1.
        row(grid, 1).performClick(); idle(); // adds a photo, then deletes the saved one while it uploads
        Activity again = TestServer.next(editor, cn.finalteam.rxgalleryfinal.GalleryPickActivity.class);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        // The main looper runs one task at a time, for at most 1500 tries 10 ms apart, and stops
        // as soon as the new photo appears (three items). The upload reply is therefore still
        // waiting when delete is pressed.
        for (int i = 0; i < 1500 && grid.getAdapter().getItemCount() < 3; i++) { // one task at a time: the upload's reply waits
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        row(grid, 0).findViewById(R.id.delete).performClick();
        TestServer.await(() -> row(grid, 0).findViewById(R.id.status).getVisibility() == View.GONE);
        // Two items are left: the remaining photo and the add cell.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Deleting the whole series needs the positive button of its dialog. It must finish the
        // editor and leave the server with no series.
        editor.findViewById(R.id.delete).performClick(); idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
        TestServer.await(editor::isFinishing);
        assertTrue(packages().isEmpty());
    }

    @Test
    public void workareaLocatesCityAndReturnsTickedDistricts() {
        // The fix lies in the city whose nine districts are listed. Ticking the first one and
        // going back returns its code in select_list and the city label as workarea.
        locateAt(113.93, 22.53);
        WorkareaActivity area = Robolectric.buildActivity(WorkareaActivity.class).setup().get();
        TestServer.await(() -> text(area, R.id.area).equals("广东省 深圳市"));
        RecyclerView rv = area.findViewById(R.id.recycler_view);
        assertEquals(9, rv.getAdapter().getItemCount());
        assertEquals("罗湖区", text(row(rv, 0), R.id.area_name));
        row(rv, 0).performClick(); idle();
        area.onBackPressed();
        Intent result = shadowOf(area).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        assertEquals(Collections.singletonList("440303"),
                result.getStringArrayListExtra("select_list"));
        assertEquals("广东省 深圳市", result.getCharSequenceExtra("workarea").toString());
    }

    // ------------------------------------------------------------------ helpers

    /** Runs what a click posts, as ButterKnife's click debounce needs before the next click. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in; a complete profile (nickname, phone, service area) when asked. */
    private static void signIn(String phone, boolean completeProfile) throws Exception {
        User user = TestServer.signIn(phone, "pw123456");
        if (!completeProfile) return;
        // Nickname is the fixed prefix plus the phone's digits from index 7 on, e.g. 13808080001
        // gives 摄影师0001; the service area is one district code.
        call((HttpCallback<Object> cb) -> ApiManager.getInstance().updatePhotographerInfo(null, "摄影师" + phone.substring(7),
                null, phone, Collections.singletonList("440305"), cb));
        // The fresh profile is saved with the sign-in's token and auto_login set, so
        // AccountManager holds a signed-in user with the completed profile.
        User full = call((HttpCallback<User> cb) -> ApiManager.getInstance().getUserInfo(cb));
        full.setToken(user.getToken());
        full.setAuto_login(1);
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(full);
    }

    /**
     * Creates a series on the server with a cover file and returns its package_id, read from the
     * untyped map body.
     */
    private static String newSeries(String name) {
        Series s = new Series();
        s.setName(name);
        s.setCategory("PORTRAIT");
        s.setDuration(2);
        s.setOrigin_photo_count(20);
        s.setRefine_photo_count(5);
        // The key is built from the name's hash, so each series name gets its own cover file.
        String key = TestServer.SERVER.putFile("cover-" + name.hashCode() + ".jpg", jpeg(), "image/jpeg");
        Object body = call((HttpCallback<Object> cb) -> ApiManager.getInstance().createPackage(cb, s, Collections.singletonList(key), null));
        return (String) ((Map<?, ?>) body).get("package_id");
    }

    private static String newOrder(String packageId, String name) {
        // Starts a week ahead, 7 × 24 × 3600 × 1000 = 604,800,000 ms from now. The shoot ends 2 h
        // (7,200,000 ms) later and the deadline is one day before the start, all sent as
        // millisecond strings.
        long start = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        GroupOrder o = new GroupOrder();
        o.setName(name);
        o.setAddress1("440000");
        o.setAddress2("440300");
        o.setAddress3("440305");
        o.setAddress4("海岸城");
        o.setShootStartTime(String.valueOf(start));
        o.setShootEndTime(String.valueOf(start + 2 * 3600 * 1000));
        o.setDeadline(String.valueOf(start - 24 * 3600 * 1000));
        // Two places at 100 each; the details test fills exactly these two places with two joins.
        o.setPeopleNumber(2);
        o.setUnitPrice(100);
        o.setPackageId(packageId);
        BookingOrderResponse r = call((HttpCallback<BookingOrderResponse> cb) -> ApiManager.getInstance().createGroupOrder(cb, o));
        return r.getGroup_order_id();
    }

    private static Order order(String id) {
        return call((HttpCallback<Order> cb) -> ApiManager.getInstance().getOrderDetailById(cb, id));
    }

    private static List<Series> packages() {
        // First page of 20. A null list becomes an empty one so callers can use size and isEmpty.
        PackagesResponse r = call((HttpCallback<PackagesResponse> cb) -> ApiManager.getInstance().queryPackages(cb, 1, 20));
        return r.getPackages() == null ? new ArrayList<>() : r.getPackages();
    }

    private static OrderDetailsActivity details(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("order_id", id);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // A non-empty name shows the order detail reply has been applied to the screen.
        TestServer.await(() -> text(details, R.id.name).length() > 0);
        return details;
    }

    /** Runs one ApiManager request and returns the reply's body (null on failure). */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<HttpCallback<T>> request) {
        // One-element arrays let the anonymous callback write results that the waiting lambda
        // reads. A failure sets only done, so the helper returns null and callers fail on use.
        Object[] body = new Object[1];
        boolean[] done = new boolean[1];
        request.accept(new HttpCallback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                body[0] = response.body();
                done[0] = true;
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                done[0] = true;
            }
        });
        // Blocks the test thread until either callback has run; the cast is unchecked because body
        // holds whatever the reply carried.
        TestServer.await(() -> done[0]);
        return (T) body[0];
    }

    /** The last network fix Android would report, with the permission granted. */
    private static void locateAt(double longitude, double latitude) {
        // Grants coarse location, enables the network provider and sets its last known fix. The
        // fix is stamped with the current time so it reads as fresh.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Sets the open picker's wheels and presses its confirm button. */
    private static void submitPicker(Consumer<List<NumberPicker>> set) {
        // Searches the latest dialog's view tree: its wheels go to the consumer in tree order,
        // then the first view reading 确定 is clicked.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<>();
        List<TextView> confirm = new ArrayList<>();
        collect(root, wheels, confirm);
        set.accept(wheels);
        confirm.get(0).performClick(); idle();
    }

    /**
     * Depth-first search. It stops at a NumberPicker, so the picker's own child views are neither
     * searched nor counted as confirm buttons.
     */
    private static void collect(View v, List<NumberPicker> wheels, List<TextView> confirm) {
        if (v instanceof NumberPicker) {
            wheels.add((NumberPicker) v);
            return;
        }
        if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) confirm.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), wheels, confirm);
    }

    /** The row at the position, after laying the list out. */
    private static View row(RecyclerView rv, int position) {
        // An exact 720 × 1280 measure and layout makes the RecyclerView bind view holders. Only
        // positions that fit on screen get one, so the position must be among the laid-out rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a TextView's text from the activity; the view must be a TextView or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The same read, scoped to one row's view so that ids repeated across rows resolve inside that
     * row.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Sets the EditText text as typing would, so the screen's text listeners see the change.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A small real JPEG. */
    private static byte[] jpeg() {
        // An 8 × 8 blank RGB image encoded through ImageIO; the rare IOException is rethrown
        // unchecked so the helper can be used inside lambdas.
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
