package com.calvonex.photo.photos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.Live.CardRecordActivity;
import com.calvonex.photo.activity.Live.CardSendActivity;
import com.calvonex.photo.activity.Live.ChooseCoverActivity;
import com.calvonex.photo.activity.Live.ChooseWatermarkActivity;
import com.calvonex.photo.activity.Live.HidePhotosActivity;
import com.calvonex.photo.activity.Live.TaskInviteCodeActivity;
import com.calvonex.photo.activity.Live.TaskReviewActivity;
import com.calvonex.photo.activity.Live.TrashPhotosActivity;
import com.calvonex.photo.activity.WatermarkManageActivity;
import com.calvonex.photo.model.CardRecord;
import com.calvonex.photo.model.DetailTask;
import com.calvonex.photo.model.PhotosItem;
import com.calvonex.photo.model.Watermark;
import com.calvonex.photo.model.WatermarkBean;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.Function;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task photo screens as a user drives them, plus a refused card range. Phones 1371111xxxx. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    private static int nextPhone = 1000;
    private final ApiManager api = ApiManager.getInstance();
    private static final byte[] PNG = png();

    /** A small real PNG (the screens decode it). */
    private static byte[] png() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void start() throws Exception {
        StartTest.launch();
        TestServer.signIn("1371111" + (nextPhone++), "pw123456");
    }

    // ---------------------------------------------------------------- helpers

    private static String createTask(String name) {
        Object[] body = new Object[1];
        ApiManager.getInstance().createShootingTask(name, "FREE", "", "", "", "", "", "", "",
                new HttpCallback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        body[0] = response.body();
                    }
                });
        TestServer.await(() -> body[0] != null);
        return (String) ((Map<?, ?>) body[0]).get("shoot_task_id");
    }

    /** Stores a file in the stand-in storage and adds it to the task; returns the photo id. */
    private String addPhoto(String taskId, String key) {
        TestServer.SERVER.putFile(key, ("jpeg " + key).getBytes(), "image/jpeg");
        return api.postTaskPhoto(taskId, key, System.currentTimeMillis(), key, key + ".jpg", 10, 40, 30, "test", "")
                .blockingFirst().getPhoto_id();
    }

    private DetailTask server(String taskId) {
        return api.queryTaskDetail(taskId).blockingFirst();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtras(extras);
        return Robolectric.buildActivity(c, i).setup();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void awaitToast(int id) {
        TestServer.await(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Confirms the app's common confirm dialog. */
    private static void confirm() {
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    private static RecyclerView laidOut(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** A finger put down on the watermark preview. */
    private static void touch(Activity a) {
        a.findViewById(R.id.wm_img).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static int count(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    private static Intent result(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /** Selects every loaded photo and confirms the screen's un-hide / restore. */
    private static void postAll(Activity a) {
        a.findViewById(R.id.right_tv).performClick();
        a.findViewById(R.id.hide_selectall).performClick();
        a.findViewById(R.id.hide_post).performClick();
        confirm();
    }

    /** A user's pull on the refresh layout from y to y (down: refresh, up: load more). */
    private static void pull(View v, int from, int to) {
        long t = SystemClock.uptimeMillis();
        int next = from + (to > from ? 100 : -100);
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, next}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /** Sets a device zone where the UTC time falls on another day than in UTC, and gives that local day's label. */
    private static String localDay(String utc) {
        Instant t = Instant.parse(utc);
        TimeZone.setDefault(TimeZone.getTimeZone(t.atZone(ZoneOffset.UTC).getHour() < 12 ? "GMT-12:00" : "GMT+14:00"));
        return new SimpleDateFormat("yyyy年MM月dd日").format(Date.from(t));
    }

    // ---------------------------------------------------------------- tests

    /** Hidden photos by day; select all and un-hide; the server's count goes back. */
    @Test
    public void hiddenPhotosAreShownAndUnhidden() {
        String id = createTask("隐藏测试");
        String p1 = addPhoto(id, "h1");
        String p2 = addPhoto(id, "h2");
        addPhoto(id, "h3");
        api.hidePhotos(id, Arrays.asList(p1, p2)).blockingFirst();
        HidePhotosActivity a = open(HidePhotosActivity.class, new Intent().putExtra("intent_taskId", id)).get();
        TestServer.await(() -> count(a, R.id.hide_list) == 1); // one day
        assertEquals(2, a.getOriginPhotos().size());
        a.findViewById(R.id.right_tv).performClick();
        a.findViewById(R.id.hide_selectall).performClick();
        assertEquals("已选中2项", text(a, R.id.titlebar_title));
        a.findViewById(R.id.hide_post).performClick();
        confirm();
        TestServer.await(() -> a.getOriginPhotos().isEmpty());
        assertEquals(0, server(id).hidePhotoCount);
        a.onBackPressed();
        assertEquals(0, result(a).getIntExtra("intent_count", -1));
    }

    /** Deleted photos; restore one of two; the count returned is the server's total less it. */
    @Test
    public void deletedPhotosAreRestored() {
        String id = createTask("回收站测试");
        String p1 = addPhoto(id, "t1");
        String p2 = addPhoto(id, "t2");
        api.deleteTaskPhotos(id, Arrays.asList(p1, p2)).blockingFirst();
        TrashPhotosActivity a = open(TrashPhotosActivity.class, new Intent().putExtra("intent_taskId", id)).get();
        TestServer.await(() -> count(a, R.id.hide_list) == 1 && a.getOriginPhotos().size() == 2);
        a.findViewById(R.id.right_tv).performClick();
        assertEquals(str(R.string.recovery), text(a, R.id.hide_post));
        RecyclerView day = laidOut(a, R.id.hide_list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.group_photos);
        day.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        day.layout(0, 0, 1080, 600);
        day.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.livephoto_img).performClick();
        a.findViewById(R.id.hide_post).performClick();
        confirm();
        TestServer.await(() -> a.getOriginPhotos().size() == 1);
        assertEquals(1, server(id).deletedPhotoCount);
        a.findViewById(R.id.titlebar_back).performClick();
        assertEquals(1, result(a).getIntExtra("intent_count", -1));
    }

    /** Hidden and deleted photos with the server down: the spinner stops, and a failed un-hide / restore closes its progress. */
    @Test
    public void serverDownLeavesHiddenAndDeletedPhotosUsable() {
        String id = createTask("故障测试");
        api.hidePhotos(id, Arrays.asList(addPhoto(id, "f1"))).blockingFirst();
        api.deleteTaskPhotos(id, Arrays.asList(addPhoto(id, "f2"))).blockingFirst();
        serverDown(HidePhotosActivity.class, id, HidePhotosActivity::getOriginPhotos);
        serverDown(TrashPhotosActivity.class, id, TrashPhotosActivity::getOriginPhotos);
        assertEquals(1, server(id).hidePhotoCount);
        assertEquals(1, server(id).deletedPhotoCount);
    }

    private static <T extends Activity> void serverDown(Class<T> c, String id, Function<T, List<PhotosItem>> photos) {
        ShadowToast.reset();
        TestServer.SERVER.down = true;
        try {
            T a = open(c, new Intent().putExtra("intent_taskId", id)).get();
            TestServer.await(() -> "down".equals(ShadowToast.getTextOfLatestToast())); // the stand-in's 503 message
            TestServer.SERVER.down = false;
            assertTrue(((SmartRefreshLayout) a.findViewById(R.id.hide_load)).autoRefresh()); // not stuck refreshing
            TestServer.await(() -> photos.apply(a).size() == 1);
            TestServer.SERVER.down = true;
            postAll(a);
            Dialog progress = ShadowDialog.getLatestDialog();
            TestServer.await(() -> !progress.isShowing());
            assertEquals(1, photos.apply(a).size());
        } finally {
            TestServer.SERVER.down = false;
        }
    }

    /** Hidden and deleted photos, paging: after the loaded page leaves, load-more brings the 51st; an empty refresh drops the rows. */
    @Test
    public void nextPageAfterUnhideOrRestoreSkipsNothing() throws Exception {
        String id = createTask("分页测试");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            ids.add(addPhoto(id, "pg" + i));
        }
        api.hidePhotos(id, ids).blockingFirst();
        nextPage(HidePhotosActivity.class, id, HidePhotosActivity::getOriginPhotos, left -> api.cancelHidePhotos(id, left).blockingFirst());
        api.deleteTaskPhotos(id, ids).blockingFirst();
        nextPage(TrashPhotosActivity.class, id, TrashPhotosActivity::getOriginPhotos, left -> api.cancelTrashPhotos(id, left).blockingFirst());
    }

    private static <T extends Activity> void nextPage(Class<T> c, String id, Function<T, List<PhotosItem>> photos,
                                                      Consumer<List<String>> removeOnServer) throws Exception {
        T a = open(c, new Intent().putExtra("intent_taskId", id)).get();
        TestServer.await(() -> photos.apply(a).size() == 50);
        postAll(a);
        TestServer.await(() -> photos.apply(a).isEmpty());
        pull(a.findViewById(R.id.hide_load), 900, 200);
        TestServer.await(() -> photos.apply(a).size() == 1);
        RecyclerView list = laidOut(a, R.id.hide_list);
        assertEquals(1, list.getChildCount());
        removeOnServer.accept(Collections.singletonList(photos.apply(a).get(0).getPhoto_id()));
        pull(a.findViewById(R.id.hide_load), 200, 900);
        Thread.sleep(500);
        assertEquals(1, photos.apply(a).size()); // the reply changes the list on the main thread only
        TestServer.await(() -> photos.apply(a).isEmpty());
        assertEquals(0, list.getChildCount()); // the shown row went
    }

    /** Hidden and deleted photos: a photo's day is the device's day of the server's UTC time. */
    @Test
    public void photosAreGroupedByTheLocalDay() {
        String id = createTask("时区测试");
        String p = addPhoto(id, "z1");
        TimeZone zone = TimeZone.getDefault();
        try {
            api.hidePhotos(id, Arrays.asList(p)).blockingFirst();
            String day = localDay(api.queryHidePhotos(id, 1, 50).blockingFirst().getPhotos().get(0).getUpdate_time());
            HidePhotosActivity h = open(HidePhotosActivity.class, new Intent().putExtra("intent_taskId", id)).get();
            TestServer.await(() -> h.getDatas().size() == 1);
            assertEquals(day, h.getDatas().get(0).getFirst());
            api.deleteTaskPhotos(id, Arrays.asList(p)).blockingFirst();
            String day2 = localDay(api.queryTrashPhotos(id, 1, 50).blockingFirst().getPhotos().get(0).getUpdate_time());
            TrashPhotosActivity t = open(TrashPhotosActivity.class, new Intent().putExtra("intent_taskId", id)).get();
            TestServer.await(() -> t.getDatas().size() == 1);
            assertEquals(day2, t.getDatas().get(0).getFirst());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A task photo tapped in the grid goes back as the cover key. */
    @Test
    public void aTaskPhotoIsChosenAsCover() {
        String id = createTask("封面测试");
        addPhoto(id, "c1");
        addPhoto(id, "c2");
        ChooseCoverActivity a = open(ChooseCoverActivity.class, new Intent().putExtra("intent_taskId", id)).get();
        TestServer.await(() -> count(a, R.id.choosecover_list) == 2);
        String key = a.getPhotos().get(1).getPhoto_key();
        laidOut(a, R.id.choosecover_list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo_thumb).performClick();
        assertEquals(key, result(a).getStringExtra("intent_photokey"));
    }

    /** One of the user's watermarks is placed and saved to the task, and goes back. */
    @Test
    public void aWatermarkIsPlacedOnTheTask() {
        String id = createTask("水印测试");
        TestServer.SERVER.putFile("wmkey1", PNG, "image/png");
        api.addWatermarks(10, 10, 100, 50, 1080, 720, "wmkey1", 0, 0.8f).blockingFirst();
        ChooseWatermarkActivity a = open(ChooseWatermarkActivity.class, new Intent().putExtra("intent_taskId", id)).get();
        TestServer.await(() -> count(a, R.id.wm_list) == 3); // add tile, default, wmkey1
        TestServer.await(() -> ((ImageView) a.findViewById(R.id.wm_img)).getDrawable() != null); // the default, fetched
        laidOut(a, R.id.wm_list).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.wm_item_thumb).performClick();
        assertEquals(1, a.getCurrentPos());
        a.findViewById(R.id.wm_finish).performClick();
        TestServer.await(a::isFinishing);
        Watermark w = result(a).getParcelableExtra("watermark");
        assertEquals("wmkey1", w.getKey());
        assertEquals("wmkey1", server(id).watermarkPhotoKey);
    }

    /** Personal watermarks: a PNG from the gallery is uploaded and added; a JPEG is refused; delete reaches the server. */
    @Test
    public void personalWatermarksAreAddedAndDeleted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mark.png");
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream o = new FileOutputStream(png)) { o.write(PNG); }
        try (FileOutputStream o = new FileOutputStream(jpg)) { o.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 0}); }
        Gallery.paths = new String[]{jpg.getAbsolutePath(), png.getAbsolutePath(), null}; // 2: a provider with no file path
        Robolectric.setupContentProvider(Gallery.class, "media");
        Robolectric.setupContentProvider(NoPreview.class, "com.calvonex.photographer.provider");

        WatermarkManageActivity a = open(WatermarkManageActivity.class, new Intent().putExtra("intent_boolean", true)).get();
        TestServer.await(() -> a.getCurrentPos() == 0); // list loaded, default selected
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        a.findViewById(R.id.wm_ma_save).performClick();
        assertEquals(str(R.string.no_change_wm), ShadowToast.getTextOfLatestToast());

        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        assertEquals(str(R.string.watermark_must_png), ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        assertEquals(str(R.string.watermark_no_file), ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(2, a.getWms().size());
        a.findViewById(R.id.wm_ma_save).performClick();
        TestServer.await(() -> !a.getWms().get(1).getWatermark_id().isEmpty());
        String key = a.getWms().get(1).getKey();
        assertNotNull(TestServer.SERVER.fileBytes(key));
        List<WatermarkBean> mine = api.getWatermarks().blockingFirst();
        assertEquals(1, mine.size());
        assertEquals(key, mine.get(0).getKey());

        // It is faded and saved again; picking the default and then it shows the saved fade.
        touch(a);
        ((SeekBar) a.findViewById(R.id.wm_opacity)).setProgress(30);
        a.findViewById(R.id.wm_ma_save).performClick();
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView grid = laidOut(a, R.id.wm_list);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wmm_thumb).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wmm_thumb).performClick();
        assertEquals(0.7f, a.findViewById(R.id.wm_img).getAlpha(), 0.001f);
        // A cell first bound to the default, then reused for this one, shows its delete button.
        RecyclerView.Adapter cells = grid.getAdapter();
        RecyclerView.ViewHolder cell = cells.createViewHolder(grid, 0);
        cells.bindViewHolder(cell, 0);
        cells.bindViewHolder(cell, 1);
        assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.wmm_delete).getVisibility());

        laidOut(a, R.id.wm_list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wmm_delete).performClick();
        confirm();
        TestServer.await(() -> a.getWms().size() == 1);
        assertTrue(api.getWatermarks().blockingFirst().isEmpty());
    }

    /** Personal watermarks, server down: the failures show, and touching the preview or picking the default does not crash. */
    @Test
    public void watermarksWhileTheServerIsDown() {
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline()); // each request answers before the next step
        TestServer.SERVER.down = true;
        try {
            WatermarkManageActivity a = open(WatermarkManageActivity.class, new Intent()).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(1, ShadowToast.shownToastCount()); // the failure is shown
            touch(a); // nothing is selected yet
            laidOut(a, R.id.wm_list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wmm_thumb).performClick();
            touch(a);
            a.findViewById(R.id.wm_ma_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ShadowToast.shownToastCount());
            assertTrue(a.getWms().get(0).isChanged()); // so it can be saved again
            assertTrue(unhandled.toString(), unhandled.isEmpty());
        } finally {
            TestServer.SERVER.down = false;
            RxJavaPlugins.reset();
        }
    }

    /** The review password is set on the server, the QR code shows, and it goes back. */
    @Test
    public void reviewPasswordIsSetWithItsQrCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = createTask("审片测试");
        TaskReviewActivity a = open(TaskReviewActivity.class, new Intent().putExtra("intent_task", server(id))).get();
        assertEquals("审片测试", text(a, R.id.review_taskname));
        EditText pw = a.findViewById(R.id.review_pw);
        pw.setText("12");
        assertFalse(a.findViewById(R.id.review_send).isEnabled());
        pw.setText("1234");
        assertEquals("4", text(a, R.id.review_pw_4));
        a.findViewById(R.id.review_send).performClick();
        awaitToast(R.string.wechat_notinstall); // shared after the password is saved; WeChat is absent here
        assertNotNull(((ImageView) a.findViewById(R.id.review_link_qrcode)).getDrawable());
        assertEquals("1234", server(id).review_password);
        a.finish();
        assertEquals("1234", result(a).getStringExtra("intent_review"));
    }

    /** The invite code is copied to the clipboard. */
    @Test
    public void inviteCodeIsCopied() {
        TaskInviteCodeActivity a = open(TaskInviteCodeActivity.class, new Intent().putExtra("intent_taskinvitecode", "QX72KD")).get();
        assertEquals("QX72KD", text(a, R.id.invite_code));
        a.findViewById(R.id.invite_code).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QX72KD", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.invite_wx).performClick(); // no WeChat here: the request is simply not delivered
    }

    /** Cards: a typed start number and a count are handed out as whole numbers. */
    @Test
    public void cardsAreHandedOut() {
        String id = createTask("打卡测试");
        CardSendActivity a = open(CardSendActivity.class, new Intent().putExtra("intent_taskId", id)).get();
        ((EditText) a.findViewById(R.id.card_num_start)).setText("1234-5678-9012");
        ((EditText) a.findViewById(R.id.card_num_count)).setText("5");
        assertEquals("1234-5678-9016", text(a, R.id.card_num_end));
        a.findViewById(R.id.card_handout).performClick();
        awaitToast(R.string.card_handout_success);
        CardRecord r = api.getCardRecord(id).blockingFirst().get(0);
        assertEquals(123456789012L, r.getStart_number());
        assertEquals(123456789016L, r.getEnd_number());
    }

    /** Cards, refused input: a count past the last card number, and a zero count, are reset to 1. */
    @Test
    public void cardRangePastTheLastNumberIsRefused() {
        CardSendActivity a = open(CardSendActivity.class, new Intent().putExtra("intent_taskId", createTask("打卡拒绝"))).get();
        ((EditText) a.findViewById(R.id.card_num_start)).setText("9999-9999-9990");
        ((EditText) a.findViewById(R.id.card_num_count)).setText("20");
        assertEquals(str(R.string.card_count_overflow), ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(a, R.id.card_num_count));
        assertEquals("9999-9999-9990", text(a, R.id.card_num_end));
        ((EditText) a.findViewById(R.id.card_num_count)).setText("0");
        assertEquals(str(R.string.card_count_nagative), ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(a, R.id.card_num_count));
        // a start that is not twelve digits is not taken
        ((EditText) a.findViewById(R.id.card_num_start)).setText("12345678901234");
        ((EditText) a.findViewById(R.id.card_num_start)).setText("ABCD-EFGH-IJKL");
        assertEquals("9999-9999-9990", text(a, R.id.card_num_end));
    }

    /** The hand-out records are listed and one is revoked. */
    @Test
    public void cardRecordsAreListedAndRevoked() {
        String id = createTask("记录测试");
        api.postCardRecord(id, "100", "109", 10).blockingFirst();
        CardRecordActivity a = open(CardRecordActivity.class, new Intent().putExtra("intent_taskId", id)).get();
        TestServer.await(() -> count(a, R.id.card_record_list) == 1);
        View row = laidOut(a, R.id.card_record_list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("0000-0000-0100", ((TextView) row.findViewById(R.id.cardrecord_start)).getText().toString());
        row.findViewById(R.id.cardrecord_cancel).performClick();
        confirm();
        awaitToast(R.string.reuse_card_success);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardrecord_no_data).getVisibility());
        assertTrue(api.getCardRecord(id).blockingFirst().isEmpty()); // a revoked record is not listed again
    }

    /** With the server down, the cover grid's refresh and the card records' loading dialog end. */
    @Test
    public void failedLoadsEndTheirSpinners() {
        String id = createTask("加载失败");
        TestServer.SERVER.down = true;
        try {
            ChooseCoverActivity c = open(ChooseCoverActivity.class, new Intent().putExtra("intent_taskId", id)).get();
            SmartRefreshLayout load = c.findViewById(R.id.choosecover_load);
            TestServer.await(load::autoRefresh); // the failed refresh has ended, so another can start
            open(CardRecordActivity.class, new Intent().putExtra("intent_taskId", id));
            TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TestServer.SERVER.down = false;
        }
    }

    /** A cover page that failed to load is asked for again by the next load-more. */
    @Test
    public void aFailedCoverPageIsLoadedAgain() {
        String id = createTask("封面分页");
        for (int i = 0; i < 21; i++) addPhoto(id, "cp" + i);
        ChooseCoverActivity c = open(ChooseCoverActivity.class, new Intent().putExtra("intent_taskId", id)).get();
        TestServer.await(() -> count(c, R.id.choosecover_list) == 20);
        RecyclerView grid = c.findViewById(R.id.choosecover_list);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline()); // a page answers before the next step
        try {
            TestServer.SERVER.down = true;
            grid.scrollBy(0, 100000); // the end of the grid loads page 2, which fails
            TestServer.SERVER.down = false;
            shadowOf(Looper.getMainLooper()).idle();
            grid.scrollBy(0, -200);
            grid.scrollBy(0, 100000);
            TestServer.await(() -> count(c, R.id.choosecover_list) == 21);
        } finally {
            TestServer.SERVER.down = false;
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    /** A watermark whose image cannot be fetched is no crash. */
    @Test
    public void aWatermarkImageThatCannotBeFetchedIsNoCrash() {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            api.addWatermarks(10, 10, 100, 50, 1080, 720, "wm-gone", 0, 0.8f).blockingFirst(); // its file is not stored
            ChooseWatermarkActivity a = open(ChooseWatermarkActivity.class, new Intent().putExtra("intent_taskId", createTask("水印失败"))).get();
            TestServer.await(() -> count(a, R.id.wm_list) == 3);
            laidOut(a, R.id.wm_list).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.wm_item_thumb).performClick();
            TestServer.await(() -> !crashes.isEmpty() || ShadowLog.getLogsForTag("zzz").stream().anyMatch(l -> l.msg.contains("wm-gone")));
            assertTrue(crashes.isEmpty());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /**
     * Stands in for the app's FileProvider when the picked file is previewed: Robolectric's legacy
     * graphics on SDK 35 cannot decode a content URI (ImageDecoder's fd form is not shadowed), so
     * opening it fails the way a missing file does and ImageView only logs it.
     */
    public static class NoPreview extends Gallery {
        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            throw new java.io.FileNotFoundException(uri.toString());
        }
    }

    /** The media store as the gallery pick reads it: row n of content://media/... has paths[n] in its DATA column. */
    public static class Gallery extends ContentProvider {
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{paths[Integer.parseInt(uri.getLastPathSegment())]});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
