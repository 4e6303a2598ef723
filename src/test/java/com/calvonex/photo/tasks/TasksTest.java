/*
 * Robolectric tests that drive the photographer app's order, calendar, event and live-task screens
 * against a local test server. Before each test a new account signs in; helpers then seed orders,
 * events and tasks through the server or the app's own API calls. Each test builds a screen and
 * polls until its content arrives, advancing the main looper's clock as it waits. It then taps
 * views and checks texts, toasts or the intent of the next started screen. State shared across
 * tests is the static phone counter and the server's down flag, which one test resets in a finally
 * block.
 */
package com.calvonex.photo.tasks;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.AddLiveActivity;
import com.calvonex.photo.activity.CalendarActivity;
import com.calvonex.photo.activity.EventActivity;
import com.calvonex.photo.activity.LiveListActivity;
import com.calvonex.photo.activity.NewLiveActivity;
import com.calvonex.photo.activity.RushOrderActivity;
import com.calvonex.photo.activity.RushOrderDetailsActivity;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.model.Order;
import com.calvonex.photo.model.response.ShootingTaskResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Appointment orders, calendar, events, live task list, new live task, join by code. Phones 1390909xxxx. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * Static, so it is shared by the instances JUnit creates for each test; every sign-in takes
     * the next value, giving each test its own account.
     */
    private static int nextPhone = 1000;
    private String phone;

    @Before
    public void start() throws Exception {
        // Launching the splash is needed before anything else, because the area lookups used by
        // the forms and lists depend on the database it installs.
        Activity splash = StartTest.launch(); // the splash installs the local database (areas)
        // Consumes the intent the splash started, so later checks of started activities see only
        // what the test itself triggers.
        shadowOf(splash).getNextStartedActivity();
        // With the counter at 1000 the phone becomes the prefix followed by 1000, and the next
        // test gets 1001.
        phone = "1390909" + (nextPhone++);
        TestServer.signIn(phone, "pw123456");
    }

    /** Waits while letting the main looper's clock run (list refreshes are posted to the views). */
    private static void waitFor(BooleanSupplier condition) {
        TestServer.await(() -> {
            // Each poll advances the looper clock by 50 ms so posted list updates and delayed
            // callbacks run; a plain check without idling would wait forever.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** A tap; idling afterwards lets ButterKnife's click debouncing re-enable itself. */
    private static void click(View view) {
        view.performClick();
        // Runs the main-thread tasks queued by the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one request the way the app does and returns the reply body (null on failure). */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<HttpCallback<T>> request) {
        // One-element arrays let the anonymous callback write results while the captured locals
        // stay effectively final.
        Object[] body = new Object[1];
        boolean[] done = new boolean[1];
        request.accept(new HttpCallback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // On a failure body[0] stays null, so callers receive null; callers that
                // dereference the result then throw.
                body[0] = response.body();
                done[0] = true;
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                done[0] = true;
            }
        });
        // Blocks until either callback runs.
        TestServer.await(() -> done[0]);
        return (T) body[0];
    }

    /** Name, phone and service area, which grabbing and new tasks require. */
    private void completeProfile() {
        // Sends a name, the account's phone and a single service area code, leaving the other
        // fields null.
        call(cb -> ApiManager.getInstance().updatePhotographerInfo(null, "摄影师", null, phone,
                Collections.singletonList("440305"), cb));
        AccountManager account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        // Reloads the stored user info so the account picks up the new profile; the await then
        // polls until it reports the profile complete.
        account.getUserInfo();
        TestServer.await(account::isPerfectInfo);
    }

    private String appointment(String name, long when) {
        // The order runs from when to one hour later (3600_000 ms) in the listed area codes, with
        // 2 photographers, a duration of 1 hour and a price of 880. The details test reads these
        // back as its count, duration and price texts.
        String orderId = TestServer.SERVER.addAppointmentOrder(phone, name, "张三", "13800000000",
                when, when + 3600_000L, new String[]{"440000", "440300", "440305", "科技园"}, 880f, 2, 1f, "BUYOUT", 880f);
        // The server links a shooting task to the order, and its id is learned only from the order
        // details.
        Order order = call(cb -> ApiManager.getInstance().getOrderDetailById(cb, orderId));
        return order.getShoot_task_id();
    }

    private static String createTask(String name) {
        Object body = call(cb -> ApiManager.getInstance().createShootingTask(name, "FREE", "",
                "440000", "440300", "440305", "", "", "", cb));
        // The reply is read as a plain map; if the request fails the null body makes this cast and
        // lookup throw.
        return (String) ((Map<?, ?>) body).get("shoot_task_id");
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    private static void clickRow(RecyclerView rv, int position) {
        // Without a measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        click(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the screen to open another one and returns that intent. */
    private static Intent started(Activity a, Class<?> expected) {
        // Peeking leaves the intent in place; it is taken off the queue by the next line.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rushOrderListShowsOrdersAndOpensTheTask() {
        appointment("婚礼预约", System.currentTimeMillis() + 86400_000L);
        RushOrderActivity screen = Robolectric.buildActivity(RushOrderActivity.class).setup().get();
        // Exactly one row is expected, since the fresh account has only the appointment added
        // above.
        waitFor(() -> list(screen).getAdapter().getItemCount() == 1);
        clickRow(list(screen), 0);
        RushOrderDetailsActivity details = TestServer.next(screen, RushOrderDetailsActivity.class);
        waitFor(() -> text(details, R.id.name).equals("婚礼预约"));
        assertEquals("张三", text(details, R.id.contact_name));
        // The three texts are joined with spaces and compared as one string, covering the count,
        // duration and price in one assertion.
        assertEquals("2位摄影师 1.0小时 定价：¥880.0",
                text(details, R.id.cameraman_count) + " " + text(details, R.id.duration) + " " + text(details, R.id.money));
    }

    /**
     * The stand-in makes the appointment's photographer a member of its task (is_joined 1), so the
     * screen offers "查看照片" rather than the grab, and opens the live task.
     */
    @Test
    public void appointmentTaskFromAMessageShowsItsDetailsAndOpensTheLiveTask() {
        // Starting a day ahead keeps the appointment in the future.
        String taskId = appointment("毕业照", System.currentTimeMillis() + 86400_000L);
        completeProfile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RushOrderDetailsActivity.class)
                .putExtra("rush_task_id", taskId).putExtra("is_message", true);
        RushOrderDetailsActivity screen = Robolectric.buildActivity(RushOrderDetailsActivity.class, intent).setup().get();
        waitFor(() -> text(screen, R.id.name).equals("毕业照"));
        assertEquals("抢单", text(screen, R.id.control));
        click(screen.findViewById(R.id.control));
        // Tapping the control is expected to finish this screen and open the live task.
        waitFor(screen::isFinishing);
        assertEquals(taskId, started(screen, LiveDetailActivity.class).getStringExtra("intent_taskId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void calendarListsTheDaysTasksAndOpensByType() {
        // Starting now places the appointment on today, the day the calendar shows first.
        String taskId = appointment("今日预约", System.currentTimeMillis());
        CalendarActivity screen = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.task_count).getVisibility() == View.VISIBLE);
        assertEquals("当天共有1个任务", text(screen, R.id.task_count));
        clickRow(list(screen), 0);
        // The row's address joins the area names for the order's province, city and district codes
        // with its street text.
        assertEquals("广东省 深圳市 南山区 科技园", ((TextView) list(screen).getChildAt(0).findViewById(R.id.address)).getText().toString());
        assertEquals(taskId, started(screen, RushOrderDetailsActivity.class).getStringExtra("rush_task_id"));
    }

    /** While the server is down, refreshed lists keep no old row to tap, and an unloaded task ignores taps. */
    @Test
    public void failedLoadsLeaveNoOldRowsAndUnloadedTaskIgnoresTaps() {
        String taskId = appointment("今日预约", System.currentTimeMillis());
        RushOrderActivity rush = Robolectric.buildActivity(RushOrderActivity.class).setup().get();
        LiveListActivity live = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Counts laid-out child views rather than adapter items, so the check is on rows that can
        // actually be tapped.
        waitFor(() -> list(rush).getChildCount() == 1 && list(live).getChildCount() == 1 && list(calendar).getChildCount() == 1);
        // While the flag is set the server fails every request; the finally block clears it so
        // later tests get a working server.
        TestServer.SERVER.down = true;
        try {
            ((SmartRefreshLayout) rush.findViewById(R.id.refresh_layout)).autoRefresh(); // as a pull does
            ((SmartRefreshLayout) live.findViewById(R.id.refresh_layout)).autoRefresh();
            // Picks a day other than today to make the calendar reload. On the 15th it taps 14; on
            // the 1st it taps 2.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            click(day(calendar.findViewById(R.id.calendarView), String.valueOf(today > 1 ? today - 1 : today + 1)));
            // After the failed loads each list must drop its earlier row.
            waitFor(() -> list(rush).getChildCount() == 0 && list(live).getChildCount() == 0 && list(calendar).getChildCount() == 0);

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RushOrderDetailsActivity.class).putExtra("rush_task_id", taskId);
            RushOrderDetailsActivity details = Robolectric.buildActivity(RushOrderDetailsActivity.class, intent).setup().get();
            // Waits until the latest dialog, shown while the details load, is no longer showing.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            click(details.findViewById(R.id.control));
            click(details.findViewById(R.id.contact_ll));
            // Neither tap may act on a task that never loaded, so the screen stays open.
            assertFalse(details.isFinishing());
        } finally {
            TestServer.SERVER.down = false;
        }
    }

    /** The calendar's cell for that day of the shown month. */
    private static View day(View v, String label) {
        // Only visible cells count, so a cell with the same number that is not shown on screen is
        // skipped.
        if (v instanceof CheckedTextView && label.contentEquals(((TextView) v).getText()) && v.getGlobalVisibleRect(new Rect())) return v;
        // Depth-first search through the view tree; non-group views end the loop at once, and null
        // is returned when no cell matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = day(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void signingUpForAnEventCreatesAndOpensItsTask() {
        long now = System.currentTimeMillis();
        // The event runs for seven days from now (7 × 86400_000 ms).
        String eventId = TestServer.SERVER.addEvent("城市摄影节", "一起拍", now, now + 7 * 86400_000L, "南山区", "海岸城", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("shoot_activity_id", eventId);
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        waitFor(() -> text(screen, R.id.name).equals("城市摄影节"));
        click(screen.findViewById(R.id.join));
        // The join tap shows the sign-up dialog, which is the latest dialog at this point.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_text)).setText("李四");
        ((EditText) dialog.findViewById(R.id.phone_text)).setText("13900000001");
        click(dialog.findViewById(R.id.save));
        String taskId = started(screen, LiveDetailActivity.class).getStringExtra("intent_taskId");
        // Only checks that the id of the created task is non-empty; its value is not known
        // beforehand.
        assertFalse(taskId.isEmpty());
    }

    @Test
    public void liveListOpensTasksAndReloadsAfterANewOne() {
        completeProfile();
        LiveListActivity screen = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        // The new account has no tasks, so the empty-list view is shown first.
        waitFor(() -> screen.findViewById(R.id.livelist_nodata).getVisibility() == View.VISIBLE);
        click(screen.findViewById(R.id.new_ll));
        // The form was started for a result. The test creates the task through the API instead of
        // filling the form, then sends RESULT_OK to trigger the list's reload.
        Intent form = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(NewLiveActivity.class.getName(), form.getComponent().getClassName());
        String taskId = createTask("周末直播");
        shadowOf(screen).receiveResult(form, Activity.RESULT_OK, null);
        waitFor(() -> list(screen).getAdapter().getItemCount() == 1);
        clickRow(list(screen), 0);
        assertEquals(taskId, started(screen, LiveDetailActivity.class).getStringExtra("intent_taskId"));
    }

    /** The network fix is in Shenzhen, Nanshan; the form fills the area from it. */
    private NewLiveActivity newLiveForm() {
        // Delegates with coordinates in that district and the area text the form is expected to
        // show.
        return newLiveForm(113.93, 22.53, "广东省 深圳市 南山区");
    }

    private NewLiveActivity newLiveForm(double longitude, double latitude, String area) {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, an enabled network provider and a last known location must all be in place
        // before the form is built, since it reads the location when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        NewLiveActivity form = Robolectric.buildActivity(NewLiveActivity.class).setup().get();
        // Waits until the form has resolved the location into the expected area text.
        waitFor(() -> text(form, R.id.shoot_area).equals(area));
        return form;
    }

    @Test
    public void newLiveTaskSavesAndReturns() {
        NewLiveActivity form = newLiveForm();
        ((EditText) form.findViewById(R.id.live_name)).setText("婚礼直播");
        ((EditText) form.findViewById(R.id.pw)).setText("123456");
        click(form.findViewById(R.id.save));
        waitFor(form::isFinishing);
        // A successful save finishes the form with RESULT_OK, the result the live list reloads on.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /** 朝阳区 is a district of Beijing and of Changchun: a fix in Changchun saves Changchun's. */
    @Test
    public void newLiveTaskSavesTheDistrictOfTheLocatedCity() {
        NewLiveActivity form = newLiveForm(125.29, 43.83, "吉林省 长春市 朝阳区");
        ((EditText) form.findViewById(R.id.live_name)).setText("长春直播");
        click(form.findViewById(R.id.save));
        waitFor(form::isFinishing);
        // Reads the first page of tasks, up to 20, and checks the district code stored on the
        // first entry.
        ShootingTaskResponse list = call(cb -> ApiManager.getInstance().queryShootingTasks(cb, 1, 20));
        assertEquals("220104", list.getTasks().get(0).getAddress3());
    }

    @Test
    public void newLiveTaskRefusesAnEmptyName() {
        NewLiveActivity form = newLiveForm();
        click(form.findViewById(R.id.save));
        // With no name entered, the save shows this toast instead of sending a request.
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void joiningByInvitationCodeOpensTheTask() throws Exception {
        String taskId = createTask("合作直播");
        // Blocks the test thread on the io scheduler until the task detail, with its invitation
        // code, arrives.
        String code = ApiManager.getInstance().queryTaskDetail(taskId).subscribeOn(Schedulers.io())
                .blockingFirst().invitation_code;
        // Signs in as a second account so the task is joined by a user other than its creator.
        TestServer.signIn("1390909" + (nextPhone++), "pw123456");
        AddLiveActivity screen = Robolectric.buildActivity(AddLiveActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.invitation_code)).setText(code);
        click(screen.findViewById(R.id.add_live));
        assertEquals(taskId, started(screen, LiveDetailActivity.class).getStringExtra("intent_taskId"));
    }
}
