/*
 * Robolectric tests that drive the main screen and the screens reached from it the way a user
 * would, by clicking views and reading back text, started intents, dialogs, toasts and popups.
 * Most tests start the app with StartTest.launch, sign in through TestServer, and only then build
 * MainActivity or the screen under test, so each screen loads with a signed-in account.
 * Asynchronous results, such as network replies and dialogs closing, are checked by handing a
 * condition to TestServer.await. The static TestServer.SERVER is shared by every test, so tests
 * that turn it down or change the app version set it back afterwards. The private helpers wrap
 * clicking, text lookup, fragment lookup and two blocking API calls used for setup and checks.
 */
package com.calvonex.photo.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.AddLiveActivity;
import com.calvonex.photo.activity.BookingOrderActivity;
import com.calvonex.photo.activity.CalendarActivity;
import com.calvonex.photo.activity.FeedbackActivity;
import com.calvonex.photo.activity.FeedbackListActivity;
import com.calvonex.photo.activity.LiveListActivity;
import com.calvonex.photo.activity.LoginActivity;
import com.calvonex.photo.activity.MainActivity;
import com.calvonex.photo.activity.NewLiveActivity;
import com.calvonex.photo.activity.RushOrderActivity;
import com.calvonex.photo.activity.SeriesActivity;
import com.calvonex.photo.activity.SignatureActivity;
import com.calvonex.photo.activity.UserInfoActivity;
import com.calvonex.photo.activity.WebActivity;
import com.calvonex.photo.activity.WorkareaActivity;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.fragment.MessageFragment;
import com.calvonex.photo.fragment.MyFragment;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its four tabs and the screens they open, as a user drives them. Phones 1380707xxxx. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Installs the local database (first start), signs the phone in and opens the main screen. */
    private static MainActivity openMain(String phone) throws Exception {
        // The order matters: launch first, then sign in, so MainActivity.setup runs with a current
        // user already stored.
        StartTest.launch();
        TestServer.signIn(phone, "pw" + phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks, then lets the click debouncer reset. */
    private static void click(View v) {
        // performClick runs the listener synchronously; the idle that follows drains whatever that
        // listener posted to the main looper.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads from the decor view, so ids inside the activity's fragments are found too; the cast
     * throws if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> expected, Intent intent) {
        // Compares class names from the intent's explicit component, so it only holds for intents
        // built with a target class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static Fragment tab(MainActivity main, Class<?> type) {
        // Returns the first fragment that is an instance of the type, including subclasses; an
        // AssertionError naming the type fails the test when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type);
    }

    private static void updateProfile(String nick, String signature, List<String> areas) {
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // await can read, since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        // Only nick, signature and serve areas are sent; the other two arguments are null. The
        // flag is set on any response, so a failed update is not detected here.
        ApiManager.getInstance().updatePhotographerInfo(null, nick, signature, null, areas, new HttpCallback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                done[0] = true;
            }
        });
        TestServer.await(() -> done[0]);
    }

    @Test
    public void tabsSwitchFragmentsAndPlazaIsNotOpenYet() throws Exception {
        MainActivity main = openMain("13807070001");
        // Index 0 is taken to be the home tab, which must be visible before any tab is clicked.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertFalse(home.isHidden());

        // The plaza tab hides home and shows the shared empty view with its placeholder text
        // instead of content.
        click(main.findViewById(R.id.radio_button_plaza));
        assertTrue(home.isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_ll).getVisibility());
        assertEquals("功能暂未开放", text(main, R.id.empty_text));

        click(main.findViewById(R.id.radio_button_my));
        assertFalse(tab(main, MyFragment.class).isHidden());
    }

    @Test
    public void addButtonOffersNewLiveAndJoinByCode() throws Exception {
        MainActivity main = openMain("13807070002");
        click(main.findViewById(R.id.radio_button_add));
        // The add button opens a popup but leaves the home radio button checked, so the visible
        // tab does not change.
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.radio_button_home)).isChecked());

        // getLatestPopupWindow returns the most recently shown popup, so it is fetched again after
        // the second click.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        click(pop.getContentView().findViewById(R.id.publish_new_live));
        Intent intent = started(main);
        assertOpens(NewLiveActivity.class, intent);
        // The default is false, so this only passes if the screen was started with the flag set to
        // true.
        assertTrue(intent.getBooleanExtra("is_launcher", false));

        click(main.findViewById(R.id.radio_button_add));
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pop.getContentView().findViewById(R.id.publish_join_live));
        assertOpens(AddLiveActivity.class, started(main));
    }

    @Test
    public void homeShowsBaseInfoAndRedrawsOnProfileChange() throws Exception {
        StartTest.launch();
        TestServer.signIn("13807070003", "pw3");
        // The profile is changed before MainActivity is built, so the first load of the home
        // screen already shows these values.
        updateProfile("小王", "拍好每一张", Arrays.asList("110105"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Name and address are awaited separately because the address is resolved from the area
        // code and can appear after the name.
        TestServer.await(() -> text(main, R.id.name).equals("小王"));
        assertEquals("拍好每一张", text(main, R.id.signature));
        assertEquals("100", text(main, R.id.live_count));
        assertEquals("100", text(main, R.id.booking_order_count));
        assertEquals("剩余空间 10.00G", text(main, R.id.storage_space));
        TestServer.await(() -> text(main, R.id.address).equals("北京市朝阳区"));

        updateProfile("老王", "", Arrays.asList("110108"));
        AccountManager.getInstance(main).getUserInfo(); // refresh: saves the user, notifies 273
        TestServer.await(() -> text(main, R.id.name).equals("老王"));
        // Sending an empty signature is expected to show a fixed default text rather than a blank
        // field.
        assertEquals("美好生活从摄影开始，开心摄影从享像派开始", text(main, R.id.signature));
        TestServer.await(() -> text(main, R.id.address).equals("北京市海淀区"));

        updateProfile("老王", "", Arrays.asList("440000")); // a province: no parent row
        AccountManager.getInstance(main).getUserInfo();
        TestServer.await(() -> text(main, R.id.address).equals("广东省"));
        updateProfile("老王", "", Arrays.asList("990101")); // no row at all
        AccountManager.getInstance(main).getUserInfo();
        TestServer.await(() -> text(main, R.id.address).isEmpty());
    }

    /** A district in Sichuan is picked by hand and shows on the home screen. */
    @Test
    public void workareaPicksASichuanDistrictThatHomeShows() throws Exception {
        StartTest.launch();
        TestServer.signIn("13807070013", "pw13");
        WorkareaActivity area = Robolectric.buildActivity(WorkareaActivity.class).setup().get(); // no location: by hand
        // Waits for the screen's opening dialog to close before the area picker is opened.
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(area.findViewById(R.id.area_ll));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's first NumberPicker is located by class, and its parent holds the columns in
        // order, with the province column at index 0.
        ViewGroup columns = (ViewGroup) find(picker.getWindow().getDecorView(), NumberPicker.class).getParent();
        NumberPicker province = (NumberPicker) columns.getChildAt(0);
        int sichuan = Arrays.asList(province.getDisplayedValues()).indexOf("四川省");
        province.setValue(sichuan);
        // NumberPicker.setValue does not notify the listener, so the change is sent by hand, with
        // 0 as the old value, to make the city column follow the province.
        shadowOf(province).getOnValueChangeListener().onValueChange(province, 0, sichuan);
        // The confirm button is found by its text because the picker dialog gives no id to look it
        // up by.
        click(find(picker.getWindow().getDecorView(), "确定"));
        assertEquals("四川省 成都市", text(area, R.id.area));
        RecyclerView rows = area.findViewById(R.id.recycler_view);
        // A RecyclerView has no view holders until it is measured and laid out; 720 by 1280
        // exactly gives room for the first row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        click(rows.findViewHolderForAdapterPosition(0).itemView); // 锦江区
        // Leaving the screen sets its result, and the select_list in that result is then sent as
        // the serve areas.
        area.onBackPressed();
        updateProfile("小川", "", shadowOf(area).getResultIntent().getStringArrayListExtra("select_list"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.await(() -> text(main, R.id.address).equals("成都市锦江区"));
    }

    /** A stored serve area that is no district here (a province) opens the work area screen with nothing ticked. */
    @Test
    public void workareaOpensWithAServeAreaThatIsNoDistrict() {
        StartTest.launch();
        // The area_list extra supplies the stored serve areas the screen opens with.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WorkareaActivity.class)
                .putStringArrayListExtra("area_list", new ArrayList<>(Arrays.asList("440000")));
        WorkareaActivity area = Robolectric.buildActivity(WorkareaActivity.class, in).setup().get();
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        area.onBackPressed();
        // An empty select_list shows that the stored code matched no district row and so nothing
        // was ticked.
        assertTrue(shadowOf(area).getResultIntent().getStringArrayListExtra("select_list").isEmpty());
    }

    /** The first view under root that is of the given type or shows the given text. */
    private static View find(View root, Object what) {
        // Since && binds tighter than ||, a view matches when its exact class equals what (not a
        // subclass) or it is a TextView whose text equals what.
        if (what.equals(root.getClass()) || root instanceof TextView && what.equals(((TextView) root).getText().toString())) return root;
        // Depth-first search in child order returns the first match, and null when the tree holds
        // none.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), what);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        MainActivity main = openMain("13807070004");
        // The ids and screens arrays are paired by index, so an entry added to one must be added
        // to the other at the same position.
        int[] ids = {R.id.booking_order_ll, com.calvonex.photographer.R.id.photo, R.id.rush_order_ll, R.id.series_ll,
                R.id.live_ll, R.id.calendar_ll};
        Class<?>[] screens = {BookingOrderActivity.class, UserInfoActivity.class, RushOrderActivity.class,
                SeriesActivity.class, LiveListActivity.class, CalendarActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main.findViewById(ids[i]));
            // Each started call consumes its intent, so every shortcut is checked against the
            // activity its own click started.
            assertOpens(screens[i], started(main));
        }
    }

    @Test
    public void inviteShowsTheCodeAndSharesToWechat() throws Exception {
        MainActivity main = openMain("13807070005");
        User user = AccountManager.getInstance(main).getCurrentUserInfo();
        click(main.findViewById(R.id.count_ll));
        Dialog invitation = ShadowDialog.getLatestDialog();
        // The dialog must show the invitation code of the stored current user.
        assertEquals(user.getInvitation_code(), ((TextView) invitation.findViewById(R.id.invitation_code)).getText().toString());

        click(invitation.findViewById(R.id.share));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The share_finish view stays hidden while the share sheet is first shown.
        assertEquals(View.GONE, sheet.findViewById(R.id.share_finish).getVisibility());
        click(sheet.findViewById(R.id.share_friend)); // handed to the WeChat SDK (not installed here)
        // After a share target is picked, both the invitation dialog and the share sheet are
        // dismissed.
        assertFalse(invitation.isShowing());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void messagesShowUnreadBadgeAndTapMarksReadAndRoutes() throws Exception {
        String phone = "13807070006";
        StartTest.launch();
        TestServer.signIn(phone, "pw6");
        // The news items are added on the server before MainActivity is built, so the message
        // tab's first load returns both.
        TestServer.SERVER.addNews(phone, "REPLY_USER_MESSAGE", "", "反馈回复", "已处理");
        TestServer.SERVER.addNews(phone, "GETTING_STARTED", "", "新手指南", "欢迎");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.radio_button_message));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
        TextView badge = main.findViewById(R.id.badge);
        // With both messages unread, the badge shows the count 2 and is visible.
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // A measure spec of 0 is UNSPECIFIED with size 0; the explicit layout then creates the
        // visible rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getLayoutManager().findViewByPosition(0);
        // Row 0 holds the message added last.
        assertEquals("新手指南", text(first, R.id.message_title));
        click(first);
        assertOpens(WebActivity.class, started(main));
        // The badge drops from 2 to 1 locally when the row is tapped, while the read state reaches
        // the server asynchronously.
        assertEquals("1", badge.getText().toString());
        TestServer.await(() -> readOnServer(phone) == 1);

        // The reply message routes to the feedback list instead of the web page.
        click(list.getLayoutManager().findViewByPosition(1));
        assertOpens(FeedbackListActivity.class, started(main));

        TestServer.SERVER.down = true; // a refresh that fails takes the old rows off the list
        try {
            ((SmartRefreshLayout) tab(main, MessageFragment.class).getView().findViewById(R.id.refresh_layout)).autoRefresh();
            TestServer.await(() -> list.getChildCount() == 0);
        } finally {
            TestServer.SERVER.down = false;
        }
    }

    private static int readOnServer(String phone) {
        // Array cells carry the callback's result and completion flag out of the anonymous class.
        int[] read = new int[1];
        boolean[] done = new boolean[1];
        ApiManager.getInstance().getNews(new HttpCallback<com.calvonex.photo.model.response.NewsListResponse>() {
            @Override
            public void onResponse(Call<com.calvonex.photo.model.response.NewsListResponse> call,
                                   Response<com.calvonex.photo.model.response.NewsListResponse> response) {
                // read_count comes from the server's news list response and counts messages
                // already marked read.
                read[0] = response.body().getRead_count();
                done[0] = true;
            }
        }, 1, 20);
        TestServer.await(() -> done[0]);
        return read[0];
    }

    @Test
    public void feedbackRepliesAreListedOrEmpty() throws Exception {
        StartTest.launch();
        TestServer.signIn("13807070007", "pw7");
        FeedbackListActivity empty = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        // Before any reply exists, the list shows the empty view and its placeholder text.
        TestServer.await(() -> empty.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
        assertEquals("暂无反馈记录", text(empty, R.id.empty_text));

        TestServer.SERVER.addFeedbackReply("13807070007", "问题已解决");
        // A fresh activity is built after the reply is added so its first load includes it.
        FeedbackListActivity screen = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(0);
        // A reply row carries the platform-reply type label and the reply text as its content.
        assertEquals("平台回复", text(row, R.id.feedback_type));
        assertEquals("问题已解决", text(row, R.id.feedback_content));
    }

    @Test
    public void webGuideLoadsItsPageAndBackWalksHistory() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView wv = web.findViewById(R.id.wv);
        assertEquals("http://m.guide.example/novice.html", shadowOf(wv).getLastLoadedUrl());

        // When the WebView reports history, back calls goBack once and the activity stays open.
        shadowOf(wv).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(wv).setCanGoBack(false);
        // Without history, back finishes the activity.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void meOpensScreensAndSignsOutAfterConfirm() throws Exception {
        MainActivity main = openMain("13807070009");
        click(main.findViewById(R.id.radio_button_my));
        View me = tab(main, MyFragment.class).getView();
        click(me.findViewById(R.id.feedback_rl));
        assertOpens(FeedbackActivity.class, started(main));
        click(me.findViewById(com.calvonex.photographer.R.id.photo));
        assertOpens(UserInfoActivity.class, started(main));

        // Sign-out needs the positive button of the confirm dialog; then the login screen opens,
        // the current user is cleared and MainActivity finishes.
        click(me.findViewById(R.id.logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertOpens(LoginActivity.class, started(main));
        assertNull(AccountManager.getInstance(main).getCurrentUserInfo());
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckShowsDotForNewerVersionElseAlreadyLatest() throws Exception {
        // Version 0 on the server means no newer version, so no dot is shown and the row reports
        // the app is already latest.
        TestServer.SERVER.setAppVersion(0, "", "", "");
        MainActivity main = openMain("13807070010");
        View me = tab(main, MyFragment.class).getView();
        // The version row gets its click listener only after the check has returned, so that is
        // awaited before the dot and toast are checked.
        TestServer.await(() -> me.findViewById(R.id.version_rl).hasOnClickListeners());
        assertEquals(View.GONE, me.findViewById(R.id.my_updatedot).getVisibility());
        click(me.findViewById(R.id.version_rl));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        TestServer.SERVER.setAppVersion(41, "4.1", TestServer.SERVER.baseUrl() + "/files/none.apk", "修复问题");
        // A new MainActivity is built so the update check runs again against version 41.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me2 = tab(again, MyFragment.class).getView();
        TestServer.await(() -> me2.findViewById(R.id.my_updatedot).getVisibility() == View.VISIBLE);
        click(me2.findViewById(R.id.version_rl));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        // Storage permission is granted first so that the download starts, then fails because
        // nothing is served at that address.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(confirm.findViewById(R.id.dialog_ok)); // no apk at that address
        TestServer.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The server version is set back to 0 so later tests start with no update offered.
        TestServer.SERVER.setAppVersion(0, "", "", "");
    }

    /** The update check fails quietly while the server is down, instead of reaching RxJava's global handler. */
    @Test
    public void failedUpdateCheckIsHandled() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        StartTest.launch();
        TestServer.signIn("13807070014", "pw14");
        TestServer.SERVER.down = true;
        // The handler collects any RxJava error that no subscriber handled, which would otherwise
        // go to RxJava's default handler.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits until either an error reaches the handler or a log under tag zzz mentions 503,
            // whichever happens first.
            TestServer.await(() -> !unhandled.isEmpty()
                    || ShadowLog.getLogsForTag("zzz").stream().anyMatch(log -> log.msg.contains("503")));
        } finally {
            TestServer.SERVER.down = false;
            // Passing null restores RxJava's default error handling for the following tests.
            RxJavaPlugins.setErrorHandler(null);
        }
        // Comparing the list's text makes a failure print any errors that escaped.
        assertEquals("[]", unhandled.toString());
    }

    @Test
    public void editProfileUploadsAvatarSavesAndRefreshesUser() throws Exception {
        StartTest.launch();
        TestServer.signIn("13807070011", "pw11");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        click(info.findViewById(com.calvonex.photographer.R.id.photo));
        // The avatar click starts an ACTION_PICK for a result, which the test answers itself.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4, 5};
        // The shadow content resolver serves these five bytes for the image uri, so the upload
        // reads known content.
        shadowOf(info.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));
        // receiveResult delivers onActivityResult with the picked image as if the user had chosen
        // it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        click(info.findViewById(R.id.signature_ll));
        Intent sig = shadowOf(info).getNextStartedActivityForResult().intent;
        assertOpens(SignatureActivity.class, sig);
        // The signature screen's result is delivered directly with its signature_text extra
        // instead of running that screen.
        shadowOf(info).receiveResult(sig, Activity.RESULT_OK, new Intent().putExtra("signature_text", "记录美好"));
        ((EditText) info.findViewById(R.id.nick_name)).setText("阿明");
        ((EditText) info.findViewById(R.id.phone)).setText("13807070011");

        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the upload's wait dialog
        // Saving happens only after the upload dialog has closed, so the avatar key is ready to be
        // sent.
        click(info.findViewById(R.id.right_tv));
        TestServer.await(info::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        TestServer.await(() -> "阿明".equals(AccountManager.getInstance(info).getCurrentUserInfo().getNick_name()));
        User user = AccountManager.getInstance(info).getCurrentUserInfo();
        assertEquals("记录美好", user.getPersonality_signature());
        // The stored avatar key must equal the Qiniu Etag computed from the same five bytes that
        // were uploaded.
        assertEquals(com.qiniu.android.utils.Etag.data(bytes), user.getIcon_photo_key());
        // The avatar url is the server's file url for that key.
        assertEquals(TestServer.SERVER.fileUrl(user.getIcon_photo_key()), user.getIcon_photo_url());
    }

    @Test
    public void feedbackIsSentAndEmptyMessageRefused() throws Exception {
        StartTest.launch();
        TestServer.signIn("13807070012", "pw12");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting an empty text shows a toast and keeps the screen open without sending
        // anything.
        click(feedback.findViewById(R.id.commit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("上传太慢");
        click(feedback.findViewById(R.id.commit));
        TestServer.await(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> sent = TestServer.SERVER.feedbackMessages("13807070012");
        // The server keeps the sent feedback per phone, and the first entry's content must match
        // the typed text.
        assertEquals("上传太慢", sent.get(0).get("content"));
    }

    @Test
    public void signatureIsHandedBackOnBack() {
        // signature_old fills the field with the current signature when the screen opens.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class).putExtra("signature_old", "旧签名");
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class, in).setup().get();
        EditText field = screen.findViewById(R.id.signature);
        assertEquals("旧签名", field.getText().toString());
        field.setText("新签名");
        // Back press, with no save button involved, sets RESULT_OK with the edited text under
        // signature_text.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("新签名", shadowOf(screen).getResultIntent().getStringExtra("signature_text"));
    }
}
