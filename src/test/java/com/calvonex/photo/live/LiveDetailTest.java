/*
 * Robolectric tests drive the live task detail screen against a test server that the app's own
 * ApiManager talks to. Each test signs in as a new phone number and creates tasks and photos
 * through the API. It then opens LiveDetailActivity, clicks its views, and checks both the screen
 * and the server's copy of the task read back with queryTaskDetail. Loads, dialogs, toasts and
 * started activities arrive asynchronously, so every check polls through TestServer.await. Child
 * screens are mostly skipped by feeding their results back with receiveResult. Steps inside a test
 * run in order because each relies on the server state the previous clicks left.
 */
package com.calvonex.photo.live;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.LiveListActivity;
import com.calvonex.photo.activity.Live.CameraActivity;
import com.calvonex.photo.activity.Live.CardSendActivity;
import com.calvonex.photo.activity.Live.ChooseCoverActivity;
import com.calvonex.photo.activity.Live.ChooseWatermarkActivity;
import com.calvonex.photo.activity.Live.DeleteTaskActivity;
import com.calvonex.photo.activity.Live.HidePhotosActivity;
import com.calvonex.photo.activity.Live.LinkTypeActivity;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.activity.Live.TaskDescActivity;
import com.calvonex.photo.activity.Live.TaskInviteCodeActivity;
import com.calvonex.photo.activity.Live.TaskReviewActivity;
import com.calvonex.photo.activity.Live.TrashPhotosActivity;
import com.calvonex.photo.activity.Live.UploadByPCActivity;
import com.calvonex.photo.activity.Live.UploadByPhoneActivity;
import com.calvonex.photo.activity.Live.UploadTipActivity;
import com.calvonex.photo.app.PhotoApplication;
import com.calvonex.photo.model.DetailTask;
import com.calvonex.photo.model.Watermark;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live task detail page and its actions. Phones 1370707xxxx. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailTest {
    /**
     * Counter appended to the phone prefix; each use takes the next value, so the first sign-in is
     * "13707071000", the next "13707071001", and no two sign-ins share an account.
     */
    private static int nextPhone = 1000;
    /**
     * One shared client used both to set up server data and to read it back for assertions, with
     * the same session the activities use.
     */
    private final ApiManager api = ApiManager.getInstance();

    @Before
    public void start() throws Exception {
        // Must run before signIn, since the sign-in happens inside the app state this launch
        // prepares.
        StartTest.launch(); // the splash installs the local database (areas)
        TestServer.signIn("1370707" + (nextPhone++), "pw123456");
    }

    // ---------------------------------------------------------------- helpers

    private static String createTask(String name, String description) {
        // One-element arrays let the anonymous callback write results, since captured locals must
        // be effectively final.
        Object[] body = new Object[1];
        boolean[] done = new boolean[1];
        // Only the name, the "FREE" sale model and the description vary; every other field is sent
        // as an empty string.
        ApiManager.getInstance().createShootingTask(name, "FREE", "", "", "", "", "", "", description,
                new HttpCallback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        body[0] = response.body();
                        done[0] = true;
                    }
                });
        // Blocks until the callback has run, so body[0] is set before it is read below.
        TestServer.await(() -> done[0]);
        // The untyped body is read as a map; a missing or non-map body fails here with a
        // ClassCastException or NullPointerException instead of a clear assertion.
        return (String) ((Map<?, ?>) body[0]).get("shoot_task_id");
    }

    /** Stores a file in the stand-in storage and adds it to the task; returns the photo's key. */
    private String addPhoto(String taskId, String key) {
        TestServer.SERVER.putFile(key, ("jpeg " + key).getBytes(), "image/jpeg");
        // blockingFirst waits for the server's answer, so the photo exists before the caller opens
        // any screen; the key doubles as the name and, with ".jpg", the file name.
        api.postTaskPhoto(taskId, key, System.currentTimeMillis(), key, key + ".jpg", 10, 40, 30, "test", "").blockingFirst();
        return key;
    }

    /**
     * Always a fresh read from the server, so assertions see what was saved, not what the screen
     * holds.
     */
    private DetailTask server(String taskId) {
        return api.queryTaskDetail(taskId).blockingFirst();
    }

    private static LiveDetailActivity open(String taskId, String name) {
        // The activity reads the task id from the "intent_taskId" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("intent_taskId", taskId);
        // setup() runs create, start and resume, which starts the detail load.
        LiveDetailActivity a = Robolectric.buildActivity(LiveDetailActivity.class, i).setup().get();
        // The name view only shows the expected name once the detail has loaded, so returning
        // after this means the header is filled.
        TestServer.await(() -> text(a, R.id.livedetail_name).equals(name));
        return a;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void awaitToast(int id) {
        // Polls until the most recent toast matches the resource text; an older matching toast
        // from an earlier step also satisfies it.
        TestServer.await(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent started(Activity a, Class<?> expected) {
        // peek does not consume, so this only waits for a start to be recorded.
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // get consumes the intent, so the next call sees the following start rather than this one
        // again.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The latest dialog, once the fragment or click that shows it has run. */
    private static Dialog dialog() {
        // Requires both that a dialog was created and that it is showing, since a dismissed
        // earlier dialog can still be the latest.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void clickText(Dialog d, String label) {
        List<View> found = new ArrayList<>();
        // Walks the whole window tree, because dialog buttons are not reachable by a known id.
        collect(d.getWindow().getDecorView(), found);
        for (View v : found) {
            // The first TextView in pre-order whose text equals the label wins; labels that appear
            // twice click the outer one.
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static void collect(View v, List<View> out) {
        // Pre-order: the parent is added before its children, recursing through every ViewGroup.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Confirms the app's common confirm dialog. */
    private static void confirm() {
        // Works on whichever showing dialog is latest, so it must follow the click that opens the
        // confirm dialog.
        dialog().findViewById(R.id.dialog_ok).performClick();
    }

    /** The row at the position, after laying the list out. */
    private static View row(RecyclerView rv, int position) {
        // A RecyclerView creates no view holders until measured and laid out; without this the
        // lookup below returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Only positions that fit in the 1080 by 1920 area get holders, so rows far down the list
        // would still be null.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View photo(LiveDetailActivity a, int position) {
        // The image inside the row is what carries the click and long-click handlers the tests
        // use.
        return row(a.findViewById(R.id.livedetail_photos), position).findViewById(R.id.livephoto_img);
    }

    private static int photoCount(LiveDetailActivity a) {
        // The adapter's count, not the number of laid-out rows, so it reflects loaded data.
        return ((RecyclerView) a.findViewById(R.id.livedetail_photos)).getAdapter().getItemCount();
    }

    // ---------------------------------------------------------------- tests

    /** Header, counts, the photo grid and the share card with its QR code. */
    @Test
    public void detailShowsHeaderCountsPhotosAndShareCard() {
        String id = createTask("海边直播", "");
        String hidden = addPhoto(id, "d1a");
        addPhoto(id, "d1b");
        addPhoto(id, "d1c");
        // Hiding one of three photos before opening means the grid should show two and the hidden
        // counter one.
        api.hidePhotos(id, Collections.singletonList(photoId(id, hidden))).blockingFirst();
        LiveDetailActivity a = open(id, "海边直播");
        TestServer.await(() -> photoCount(a) == 2);
        assertEquals("1", text(a, R.id.livedetail_hide_count));
        assertEquals("0", text(a, R.id.livedetail_trash_count));
        assertEquals("海边直播", text(a, R.id.link_taskname));
        // The share card's QR image loads after the header, so it gets its own wait.
        TestServer.await(() -> ((android.widget.ImageView) a.findViewById(R.id.livelink_img)).getDrawable() != null);
        // pull to refresh reloads page 1
        ((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.livedetail_refresh)).setRefreshing(true);
        // Reloading page 1 must replace the list; the count staying at 2 below shows nothing was
        // appended twice.
        a.setCurrentPage(1);
        TestServer.await(() -> photoCount(a) == 2);
    }

    private String photoId(String taskId, String key) {
        // Searches only the first page and throws NoSuchElementException if the key is not there.
        return api.queryTaskPhotos(taskId, 1).blockingFirst().getPhotos().stream()
                .filter(p -> key.equals(p.getPhoto_key())).findFirst().get().getPhoto_id();
    }

    /** Rename (saved on done), then time and address through their pickers. */
    @Test
    public void renameAndEditTimeAndAddressAreSaved() {
        String id = createTask("旧名字", "");
        LiveDetailActivity a = open(id, "旧名字");
        // Saved before editing so the later time change can be detected by comparison.
        String plan = server(id).planShootTime;

        a.findViewById(R.id.livedetail_edit1).performClick();
        EditText name = a.findViewById(R.id.livedetail_name);
        name.setText("新名字");
        // Sending DONE from the keyboard is what triggers the save; typing alone does not reach
        // the server.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitToast(R.string.edit_info_success);
        assertEquals("新名字", server(id).taskName);

        a.findViewById(R.id.livedetail_edit2).performClick();
        a.findViewById(R.id.livedetail_time).performClick();
        Dialog time = dialog();
        List<View> views = new ArrayList<>();
        collect(time.getWindow().getDecorView(), views);
        // Takes the first NumberPicker in pre-order of the dialog's tree and moves it forward by
        // one, which changes the planned time.
        NumberPicker year = (NumberPicker) views.stream().filter(v -> v instanceof NumberPicker).findFirst().get();
        year.setValue(year.getValue() + 1);
        clickText(time, str(R.string.ok));
        awaitToast(R.string.edit_task_time_success);
        assertNotEquals(plan, server(id).planShootTime);

        a.findViewById(R.id.livedetail_address).performClick();
        // Accepts the address picker with its initial selection; any non-empty address proves the
        // save ran.
        clickText(dialog(), str(R.string.ok));
        TestServer.await(() -> !text(a, R.id.livedetail_address).isEmpty());
        assertTrue(!server(id).address1.isEmpty());
    }

    /** The cover chosen from a task photo is set on the server and shown. */
    @Test
    public void coverFromTaskPhotoIsSet() {
        String id = createTask("封面", "");
        addPhoto(id, "c3a");
        String key = addPhoto(id, "c3b");
        LiveDetailActivity a = open(id, "封面");
        a.findViewById(R.id.livedetail_changecover).performClick();
        // Picks the dialog entry that leads to choosing a cover among the task's own photos.
        clickText(dialog(), str(R.string.choose_from_taskphoto));
        Intent choose = started(a, ChooseCoverActivity.class);
        // ChooseCoverActivity never runs; its result is faked with the "intent_photokey" extra
        // naming the second photo.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("intent_photokey", key));
        // Waits for the server, since the cover is saved asynchronously after the result.
        TestServer.await(() -> key.equals(server(id).coverPhotoKey));
    }

    /** The watermark screen opens for a result and the chosen watermark is shown. */
    @Test
    public void watermarkChosenIsShown() {
        String id = createTask("水印", "");
        LiveDetailActivity a = open(id, "水印");
        a.findViewById(R.id.livedetail_changewm).performClick();
        Intent wm = started(a, ChooseWatermarkActivity.class);
        Watermark w = new Watermark();
        // putFile returns the key under which the watermark image is stored, and that key goes on
        // the Watermark.
        w.setKey(TestServer.SERVER.putFile("wm4", "png".getBytes(), "image/png"));
        // A 100 by 50 mark on a 1000 by 800 photo; the test only checks that the mark becomes
        // visible.
        w.setWidth(100f);
        w.setHeight(50f);
        w.setPhoto_width(1000f);
        w.setPhoto_height(800f);
        shadowOf(a).receiveResult(wm, Activity.RESULT_OK, new Intent().putExtra("watermark", w));
        // Visibility changes only after the result is handled and the image is applied.
        TestServer.await(() -> a.findViewById(R.id.livedetail_wm).getVisibility() == View.VISIBLE);
    }

    /** The upload routes, and the button label while the camera upload runs. */
    @Test
    public void uploadRoutesOpenTheirScreens() {
        String id = createTask("上传", "");
        LiveDetailActivity a = open(id, "上传");
        a.findViewById(R.id.livedetail_btn).performClick();
        // Entries 0, 3 and 4 of the upload menu open the tip, phone and PC screens; each click
        // reopens the menu because choosing an item closes it.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        started(a, UploadTipActivity.class);
        a.findViewById(R.id.livedetail_btn).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(3);
        started(a, UploadByPhoneActivity.class);
        a.findViewById(R.id.livedetail_btn).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(4);
        // The PC upload screen receives the same task id under "intent_taskId".
        assertEquals(id, started(a, UploadByPCActivity.class).getStringExtra("intent_taskId"));

        Bundle running = new Bundle();
        running.putBoolean("intent_running", true);
        ((PhotoApplication) a.getApplication()).notifyObserver(514, running);
        assertEquals(str(R.string.uploaded_by_camera), text(a, R.id.livedetail_btn));
    }

    /** Cards, review password, invite code, contact, hidden and deleted photos with their counts. */
    @Test
    public void taskRowsOpenTheirScreensAndCountsFollowResults() {
        String id = createTask("行", "");
        LiveDetailActivity a = open(id, "行");
        a.findViewById(R.id.livedetail_card).performClick();
        assertEquals(id, started(a, CardSendActivity.class).getStringExtra("intent_taskId"));
        a.findViewById(R.id.livedetail_review).performClick();
        Intent review = started(a, TaskReviewActivity.class);
        shadowOf(a).receiveResult(review, Activity.RESULT_OK, new Intent().putExtra("intent_review", "1234"));
        // The review password from the result is stored on the activity's task at once, without
        // waiting for the server.
        assertEquals("1234", a.getTask().review_password);
        a.findViewById(R.id.livedetail_invite).performClick();
        // The invite code screen gets the server's code under "intent_taskinvitecode".
        assertEquals(server(id).invitation_code, started(a, TaskInviteCodeActivity.class).getStringExtra("intent_taskinvitecode"));
        a.findViewById(R.id.livedetail_contact).performClick();
        // No contact mobile was set when the task was created, so the contact row only shows this
        // toast.
        assertEquals(str(R.string.contact_mobile_empty), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.livedetail_hide_con).performClick();
        // The hidden count shown is whatever "intent_count" the child screen returns, here 3, not
        // a fresh server count.
        shadowOf(a).receiveResult(started(a, HidePhotosActivity.class), Activity.RESULT_OK, new Intent().putExtra("intent_count", 3));
        assertEquals("3", text(a, R.id.livedetail_hide_count));
        a.findViewById(R.id.livedetail_trash_con).performClick();
        shadowOf(a).receiveResult(started(a, TrashPhotosActivity.class), Activity.RESULT_OK, new Intent().putExtra("intent_count", 2));
        assertEquals("2", text(a, R.id.livedetail_trash_count));
    }

    /** Copy the live link, then finish the shoot. */
    @Test
    public void shareCardCopiesLinkAndFinishesTheShoot() {
        String id = createTask("分享", "");
        LiveDetailActivity a = open(id, "分享");
        a.findViewById(R.id.link_container).performClick();
        // The share dialog's link button copies the live link to the clipboard.
        dialog().findViewById(R.id.share_link).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must contain the task id.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(id));

        a.findViewById(R.id.link_container).performClick();
        dialog().findViewById(R.id.share_finish).performClick();
        // Finishing asks for confirmation through the common confirm dialog.
        confirm();
        awaitToast(R.string.finish_task_success);
        assertTrue(a.isFinishing());
        // Finishing the shoot sets the server status to "ENDED" and also closes the page.
        assertEquals("ENDED", server(id).status);
    }

    /** Select photos to download and hide; the full-screen pager deletes one. */
    @Test
    public void selectedPhotosDownloadHideAndPagerDeletes() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this permission the download is not written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = createTask("选择", "");
        addPhoto(id, "s8a");
        addPhoto(id, "s8b");
        addPhoto(id, "s8c");
        LiveDetailActivity a = open(id, "选择");
        TestServer.await(() -> photoCount(a) == 3);

        // A long click enters selection mode with that photo selected, which shows the selection
        // bar.
        photo(a, 0).performLongClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lived_e_con).getVisibility());
        a.findViewById(R.id.lived_e_download).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The downloaded file is named by the photo key in the downloads folder.
        String first = a.getPhotos().get(0).getPhoto_key();
        TestServer.await(() -> new File(downloads, first).isFile());

        // Selection mode starts again from photo 0, then photo 1 is added, so two photos are
        // hidden.
        photo(a, 0).performLongClick();
        photo(a, 1).performClick();
        a.findViewById(R.id.lived_e_hide).performClick();
        confirm();
        TestServer.await(() -> "2".equals(text(a, R.id.livedetail_hide_count)));
        assertEquals(2, server(id).hidePhotoCount);

        // Outside selection mode a click opens the full-screen viewer dialog instead of selecting.
        photo(a, 0).performClick();
        // The viewer's third button deletes the photo shown, after the confirm that follows.
        dialog().findViewById(R.id.bigimage_btn3).performClick();
        confirm();
        TestServer.await(() -> "1".equals(text(a, R.id.livedetail_trash_count)));
        assertEquals(1, server(id).deletedPhotoCount);
    }

    /** Hide, delete and the page's own load failing close their progress and say so. */
    @Test
    public void failedHideAndDeleteCloseTheProgressAndSaySo() {
        String id = createTask("失败", "");
        addPhoto(id, "f27");
        LiveDetailActivity a = open(id, "失败");
        TestServer.await(() -> photoCount(a) == 1);
        // The server fails every call while down is set; the finally block clears it so later
        // tests are not affected.
        TestServer.SERVER.down = true;
        try {
            photo(a, 0).performLongClick();
            a.findViewById(R.id.lived_e_hide).performClick();
            confirm();
            // Each failing action must close its progress dialog and show the server's message
            // before the next one starts.
            awaitFailure();
            a.findViewById(R.id.lived_e_delete).performClick();
            confirm();
            awaitFailure();
            // Cancel leaves selection mode so the next click opens the viewer rather than toggling
            // selection.
            a.findViewById(R.id.lived_e_cancel).performClick();
            photo(a, 0).performClick();
            Dialog viewer = dialog();
            // The viewer's second button hides the shown photo; like delete it needs a confirm and
            // fails here.
            viewer.findViewById(R.id.bigimage_btn2).performClick();
            confirm();
            awaitFailure();
            viewer.findViewById(R.id.bigimage_btn3).performClick();
            confirm();
            awaitFailure();
            // a task that cannot load closes its page instead of staying behind the dialog
            LiveDetailActivity b = Robolectric.buildActivity(LiveDetailActivity.class, new Intent().putExtra("intent_taskId", id)).setup().get();
            awaitFailure();
            assertTrue(b.isFinishing());
        } finally {
            TestServer.SERVER.down = false;
        }
        // None of the failed hides or deletes removed the photo from the first page's list.
        assertEquals(1, photoCount(a));
    }

    /** The progress dialog (the latest dialog) closes and the server's message shows. */
    private static void awaitFailure() {
        // Taken before waiting, on the rule that the progress dialog is the latest dialog when the
        // failure arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.await(() -> !progress.isShowing());
        // The toast carries the server's error text, "down", not a string resource.
        assertEquals("down", ShadowToast.getTextOfLatestToast());
    }

    /** The menu's first entry deletes the task; the list then shows the other task only. */
    @Test
    public void taskMenuDeletesTheTask() {
        createTask("留下", "");
        createTask("删掉", "");
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 2);
        // Row 0 is the task created last, as the wait below for its name confirms.
        list.onItemViewClick(null, 0);
        Intent detailIntent = started(list, LiveDetailActivity.class);
        LiveDetailActivity a = Robolectric.buildActivity(LiveDetailActivity.class, detailIntent).setup().get();
        TestServer.await(() -> text(a, R.id.livedetail_name).equals("删掉"));
        a.findViewById(R.id.livedetail_more).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        Intent deleteIntent = started(a, DeleteTaskActivity.class);
        // The delete screen is actually run, so its confirm button performs the real server
        // deletion.
        DeleteTaskActivity delete = Robolectric.buildActivity(DeleteTaskActivity.class, deleteIntent).setup().get();
        assertTrue(text(delete, R.id.deletetask_content).contains("删掉"));
        delete.findViewById(R.id.right_tv).performClick();
        TestServer.await(delete::isFinishing);
        // The delete screen's result is passed to the detail page, which finishes; its own result
        // is then passed back to the list.
        shadowOf(a).receiveResult(deleteIntent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertTrue(a.isFinishing());
        shadowOf(list).receiveResult(detailIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The list reloads after that result and keeps only the task that was not deleted.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("留下", ((TextView) row(rows, 0).findViewById(R.id.name)).getText().toString());
    }

    /** A photographer who only joined the task is refused with the server's message; the task stays. */
    @Test
    public void deletingAJoinedTaskIsRefused() throws Exception {
        String id = createTask("别人的", "");
        // The code is read while the creator is still signed in, before switching users.
        String code = server(id).invitation_code;
        // A second account joins with the code, so it is a member of the task but not its creator.
        TestServer.signIn("1370707" + (nextPhone++), "pw123456");
        boolean[] joined = new boolean[1];
        api.joinTaskByInvitationCode(code, new HttpCallback<com.calvonex.photo.model.response.ShootTaskIdResponse>() {
            @Override
            public void onResponse(Call<com.calvonex.photo.model.response.ShootTaskIdResponse> call,
                                   Response<com.calvonex.photo.model.response.ShootTaskIdResponse> response) {
                joined[0] = true;
            }
        });
        TestServer.await(() -> joined[0]);
        // The task is passed whole under "intent_task", as a freshly read server copy.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeleteTaskActivity.class).putExtra("intent_task", server(id));
        DeleteTaskActivity delete = Robolectric.buildActivity(DeleteTaskActivity.class, i).setup().get();
        delete.findViewById(R.id.right_tv).performClick();
        TestServer.await(() -> "only the creator can delete this shooting task".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and the task keeps its name on the server.
        assertTrue(!delete.isFinishing());
        assertEquals("别人的", server(id).taskName);
    }

    /** The task menu (delete, description, link type) and a photo taken with the camera. */
    @Test
    public void taskMenuAndCameraPhoto() throws Exception {
        String id = createTask("菜单", "海边婚礼");
        LiveDetailActivity a = open(id, "菜单");
        a.findViewById(R.id.livedetail_more).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        // Gets the TaskDescActivity started from the detail page, whose content must show the
        // description given at creation.
        TaskDescActivity desc = TestServer.next(a, TaskDescActivity.class);
        assertEquals("海边婚礼", text(desc, R.id.taskdesc_content));

        a.findViewById(R.id.livedetail_more).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(2);
        Intent linkIntent = started(a, LinkTypeActivity.class);
        LinkTypeActivity link = Robolectric.buildActivity(LinkTypeActivity.class, linkIntent).setup().get();
        // Selects per-image sale and a price of 2 before saving on the right title button.
        link.findViewById(R.id.linktype_per_image).performClick();
        ((EditText) link.findViewById(R.id.linktype_price)).setText("2");
        link.findViewById(R.id.right_tv).performClick();
        TestServer.await(link::isFinishing);
        // The link screen's result goes back to the detail page before the rename, so the rename
        // sends the new sale settings.
        shadowOf(a).receiveResult(linkIntent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        // A rename afterwards resends the task and keeps the link type.
        a.findViewById(R.id.livedetail_edit1).performClick();
        EditText name = a.findViewById(R.id.livedetail_name);
        name.setText("菜单2");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitToast(R.string.edit_info_success);
        assertEquals("PER_IMAGE", server(id).saleModel);
        assertEquals(2f, server(id).salePrice, 0f);

        // Without this permission the camera route is not taken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.livedetail_btn).performClick();
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        CameraActivity camera = TestServer.next(a, CameraActivity.class);
        // The capture intent the camera screen started; its result is faked below.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 6 JPEG is written to the camera screen's own photo file, because the faked
        // result carries no data and the screen reads that file.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(camera.getPhotoFile())) {
            out.write(jpeg.toByteArray());
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        TestServer.await(camera::isFinishing);
        // The uploaded capture makes the first page of the task count exactly one photo.
        assertEquals(1, api.queryTaskPhotos(id, 1).blockingFirst().getCount());
    }
}
