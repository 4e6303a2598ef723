/*
 * Robolectric tests drive the photo app's upload screens and PhoneUploadService against
 * TestServer. Each test signs in a fresh phone number, creates a shooting task through ApiManager,
 * then checks the photos stored on the server, the local database rows and the screens. Some tests
 * hold network work by replacing the RxJava io scheduler with one that only collects runnables
 * into a list. The test releases that work later by running the list on the real io scheduler, and
 * it resets the handler in finally so later tests get the normal scheduler. Helpers write small
 * JPEGs, draw QR frames sized to the scanner overlay and lay out RecyclerViews so their rows
 * exist.
 */
package com.calvonex.photo.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.FeedbackActivity;
import com.calvonex.photo.activity.Live.ConnectHelpActivity;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.activity.Live.ScanActivity;
import com.calvonex.photo.activity.Live.TaskExecActivity;
import com.calvonex.photo.activity.Live.USBPermissionActivity;
import com.calvonex.photo.activity.Live.UploadByPCActivity;
import com.calvonex.photo.activity.Live.UploadByPhoneActivity;
import com.calvonex.photo.activity.Live.UploadTipActivity;
import com.calvonex.photo.db.DBManager;
import com.calvonex.photo.model.DetailTask;
import com.calvonex.photo.model.GetTaskPhotosBean;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.service.PhoneUploadService;
import com.calvonex.photo.widget.ScannerOverlayView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qiniu.android.utils.Etag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import cn.finalteam.rxgalleryfinal.GalleryPickActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gallery, PC and OTG upload, card scan, connection help, USB landing. Phones 1377712xxxx. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Static, so the value keeps rising across the tests of one run and no two tests sign in with
     * the same number: the first gets suffix 1000, the next 1001.
     */
    private static int nextPhone = 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user; its id is needed to read this user's local photo rows.
     */
    private User user;

    @Before
    public void start() throws Exception {
        StartTest.launch(); // the splash installs the local database (phone_image_record)
        // Post-increment signs in with the current suffix and only then advances the counter.
        user = TestServer.signIn("1377712" + (nextPhone++), "pw123456");
        // Granted before any screen starts, so the screens' permission checks for camera and
        // storage pass without a prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void galleryPhotosUploadToTheTaskWhileTheDetailPageShowsIt() throws Exception {
        // createTask blocks until the server answers, so the task exists before the detail screen
        // loads it.
        String taskId = createTask("相册上传");
        ActivityController<LiveDetailActivity> detailScreen = Robolectric.buildActivity(LiveDetailActivity.class,
                new Intent().putExtra("intent_taskId", taskId)).setup();
        LiveDetailActivity detail = detailScreen.get();
        // The detail screen loads its task asynchronously; clicking before getTask is set would
        // act on an empty screen.
        TestServer.await(() -> detail.getTask() != null);
        detail.findViewById(R.id.livedetail_btn).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the menu item at index 3; the steps below then expect the phone-upload screen and
        // service.
        shadowOf(menu).clickOnItem(3);

        // Android creates the service when the screen binds it; its binder goes to the screen.
        PhoneUploadService service = Robolectric.buildService(PhoneUploadService.class).create().get();
        // Robolectric hands this binder to any bindService call for PhoneUploadService, so the
        // screen talks to the service instance built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneUploadService.class),
                service.onBind(new Intent(app, PhoneUploadService.class)));
        // The detail button already reads uploaded_by_phone here, before any photo is sent.
        assertEquals(detail.getString(R.string.uploaded_by_phone), text(detail, R.id.livedetail_btn));
        UploadByPhoneActivity screen = TestServer.next(detail, UploadByPhoneActivity.class);

        // The user picks two photos in the system picker.
        GalleryPickActivity pick = TestServer.next(screen, GalleryPickActivity.class);
        // The two files get different colours, so their bytes differ and the server stores two
        // separate files.
        ClipData clip = ClipData.newUri(app.getContentResolver(), "", Uri.fromFile(jpeg("a.jpg", 0xff0000)));
        clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("b.jpg", 0x0000ff))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Returns both URIs in the ClipData as RESULT_OK to the result the picker's caller is
        // waiting for.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, picked);

        // Titles carry a count in parentheses: after both photos, uploaded reads "(2)" and waiting
        // reads "(0)".
        String uploaded = screen.getString(R.string.uploaded) + "(2)";
        TestServer.await(() -> uploaded.equals(text(screen, R.id.title_uploaded)));
        assertEquals(screen.getString(R.string.uploading) + "(0)", text(screen, R.id.title_upload_waiting));
        // Once the queue is empty, the detail button goes back to upload_photo.
        TestServer.await(() -> detail.getString(R.string.upload_photo).equals(text(detail, R.id.livedetail_btn)));
        // subscribeOn(io) with blockingFirst makes the test thread wait for page 1 of the task's
        // photos.
        GetTaskPhotosBean photos = ApiManager.getInstance().queryTaskPhotos(taskId, 1).subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(2, photos.getPhotos().size());
        DetailTask task = ApiManager.getInstance().queryTaskDetail(taskId).subscribeOn(Schedulers.io()).blockingFirst();
        assertNotNull(task.coverPhotoKey);
        // The cover key must also have bytes in the server's storage, not only be set on the task.
        assertNotNull(TestServer.SERVER.fileBytes(task.coverPhotoKey));
        // After the upload, both photos must be in the local table for this user and task with
        // status 2.
        assertEquals(2, DBManager.getInstance(app).getAllPhotoImagesByStatus(user.getSys_user_id(), taskId, 2).size());

        // Tapping an uploaded photo opens the full-screen viewer.
        RecyclerView grid = screen.findViewById(R.id.list_uploaded);
        // Without a measure and layout pass the grid has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.livephotoexec_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bigimage_display));

        // Back on the detail page, the new photos are there.
        screen.finish();
        // Pausing and resuming the detail screen makes it reload its photos; the count is awaited
        // because the reload is asynchronous.
        detailScreen.pause().resume();
        RecyclerView grid2 = detail.findViewById(R.id.livedetail_photos);
        TestServer.await(() -> grid2.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aPhotoQueuedWhileThePostBeforeItIsOutWaitsItsTurn() throws Exception {
        String taskId = createTask("手机上传");
        PhoneUploadService service = phoneService(taskId);
        List<Runnable> held = new CopyOnWriteArrayList<>();
        // Every io task is added to held instead of running, so the first photo post stays out
        // until it is released.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(held::add)); // a slow network holds the photo post
        try {
            service.upload(jpeg("a.jpg", 0xff0000).getPath());
            // Waits until the first post has really been queued before the second photo is added.
            TestServer.await(() -> !held.isEmpty());
            File next = jpeg("c.jpg", 0x123456); // content no other case uploads
            service.upload(next.getPath());
            // Gives a second transfer that starts too early half a second to show up in storage.
            Thread.sleep(500);
            assertNull(TestServer.SERVER.fileBytes(Etag.file(next))); // no second transfer while a's post is out
        } finally {
            // Reset before the release, so the released runnables and all later work run on the
            // real io scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Releases the held post on the real io scheduler; the queue then goes on to c.jpg.
        held.forEach(Schedulers.io()::scheduleDirect);
        // The phone-upload flag clears only when the whole queue has been processed.
        TestServer.await(() -> !LiveDetailActivity.Companion.isUploadingByPhone());
        // Both queued photos must end up on the task.
        assertEquals(2, ApiManager.getInstance().queryTaskPhotos(taskId, 1).subscribeOn(Schedulers.io()).blockingFirst().getPhotos().size());
    }

    @Test
    public void aFailedPhotoPostIsTriedAgainASecondLater() throws Exception {
        String taskId = createTask("手机上传");
        PhoneUploadService service = phoneService(taskId);
        List<Runnable> held = new CopyOnWriteArrayList<>();
        AtomicInteger posts = new AtomicInteger();
        // Holds the first post so the server can be taken down before it runs.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(held::add)); // the photo post waits
        try {
            service.upload(jpeg("a.jpg", 0xff0000).getPath());
            TestServer.await(() -> !held.isEmpty());
            TestServer.SERVER.down = true;
            // Schedulers.io() now goes through this handler too, so each io task, including the
            // released one, counts one post before it runs on the original scheduler.
            RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(r -> { posts.incrementAndGet(); s.scheduleDirect(r); }));
            held.forEach(Schedulers.io()::scheduleDirect); // the post fails
            // Worked case: the released post fails near 0 ms and counts 1; a retry a second later
            // falls after the 600 ms window, while an immediate repost would push the count to 2.
            long end = System.currentTimeMillis() + 600;
            TestServer.await(() -> System.currentTimeMillis() > end);
            assertTrue(posts.get() < 2); // not reposted at once, over and over
        } finally {
            // With the server back up, the delayed retry can succeed.
            TestServer.SERVER.down = false;
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        TestServer.await(() -> !LiveDetailActivity.Companion.isUploadingByPhone());
        // Exactly one photo: the retry stored it once, with no duplicate.
        assertEquals(1, ApiManager.getInstance().queryTaskPhotos(taskId, 1).subscribeOn(Schedulers.io()).blockingFirst().getPhotos().size());
    }

    @Test
    public void theQueueGoesOnPastARemovedRowADeletedFileAndAFileThatIsNoImage() throws Exception {
        String taskId = createTask("手机上传");
        PhoneUploadService service = phoneService(taskId);
        File gone = jpeg("gone.jpg", 0x00ff00);
        // Holds text bytes, so it has a .jpg name but no image data.
        File broken = new File(app.getExternalFilesDir(null), "broken.jpg");
        Files.write(broken.toPath(), "not a photo".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a phone does: no bitmap from it
        // Queues three paths in order; removing index 0 takes away the row of a.jpg, which is the
        // first one being uploaded.
        service.upload(jpeg("a.jpg", 0xff0000).getPath());
        service.upload(gone.getPath());
        service.upload(broken.getPath());
        service.getUploadList().remove(0); // the user deletes the row being uploaded
        assertTrue(gone.delete()); // and the gallery loses a photo still waiting
        // The queue must reach the end, not stop at the removed row or the missing file.
        TestServer.await(() -> !LiveDetailActivity.Companion.isUploadingByPhone());
        GetTaskPhotosBean photos = ApiManager.getInstance().queryTaskPhotos(taskId, 1).subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(1, photos.getPhotos().size());
        // Only broken.jpg reaches the server, under its own file name: a.jpg's row was removed and
        // gone.jpg no longer exists.
        assertEquals("broken.jpg", photos.getPhotos().get(0).getFile_name());
    }

    @Test
    public void scanningThePcCodeLinksThePcUploadToTheTask() throws Exception {
        String taskId = createTask("电脑上传");
        // A bare activity serves only as the context that starts the PC-upload screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UploadByPCActivity.Companion.launch(host, taskId);
        UploadByPCActivity screen = TestServer.next(host, UploadByPCActivity.class);
        // Under Robolectric the preview gives no frames: the frame the preview would give, with the PC's code.
        assertTrue(screen.scanFrame(frame(screen.findViewById(R.id.pc_overlay), "pc-upload-4711")));
        // The screen finishes after the server has linked the code to the task.
        TestServer.await(screen::isFinishing);
        // The server records the task id against the scanned code text.
        assertEquals(taskId, TestServer.SERVER.scannedQrCodeTask("pc-upload-4711"));
        assertEquals(screen.getString(R.string.scan_upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningACardCodeReturnsItToTheCaller() throws Exception {
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The preview camera must be set to auto focus.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, screen.getCamera().getParameters().getFocusMode()); // a near code comes into focus
        ScannerOverlayView overlay = screen.findViewById(R.id.scanner_overlay);
        // A blank frame holds no code, so scanFrame returns false and the screen stays open.
        assertFalse(screen.scanFrame(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertTrue(screen.scanFrame(frame(overlay, "NO.000123456789")));
        assertTrue(screen.isFinishing());
        // The expected result code is 0x102, which is 258.
        assertEquals(0x102, shadowOf(screen).getResultCode());
        // Worked case: the digits 000123456789 after the "NO." prefix come back in groups of four
        // joined by hyphens, giving 0001-2345-6789.
        assertEquals("0001-2345-6789", shadowOf(screen).getResultIntent().getStringExtra("scan_result"));
    }

    @Test
    public void aCodeWithoutDigitsIsRefused() throws Exception {
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The QR code is read (true), but its text has no digits.
        assertTrue(screen.scanFrame(frame(screen.findViewById(R.id.scanner_overlay), "hello")));
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.barcode_not_match), ShadowToast.getTextOfLatestToast());
        // The result intent carries an empty scan_result instead of the text that was read.
        assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("scan_result"));
    }

    @Test
    public void otgTipIsRememberedAndGoesOnToTheCameraOnceOneIsAttached() {
        String taskId = createTask("相机上传");
        DetailTask task = ApiManager.getInstance().queryTaskDetail(taskId).subscribeOn(Schedulers.io()).blockingFirst();
        UploadTipActivity tip = Robolectric.buildActivity(UploadTipActivity.class,
                new Intent(app, UploadTipActivity.class).putExtra("intent_task", task)).setup().get();
        // Ticking this option stores sp_otgtip as true in the "default" preferences.
        tip.findViewById(R.id.tip_not_shown).performClick();
        tip.findViewById(R.id.tip_enter).performClick();
        // With no USB device attached, enter only shows a no_camera toast and the tip screen stays
        // open.
        assertEquals(tip.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("sp_otgtip", false));
        assertFalse(tip.isFinishing());

        // A UsbDevice built without a constructor; its name field is given a device path through
        // reflection.
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        // Adds the device with permission already granted, so the next enter finds a camera.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        tip.findViewById(R.id.tip_enter).performClick();
        Intent next = shadowOf(tip).getNextStartedActivity();
        // Enter now opens TaskExecActivity, passing the same task, and finishes the tip screen.
        assertEquals(TaskExecActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(taskId, ((DetailTask) next.getParcelableExtra("intent_task")).shootTaskId);
        assertTrue(tip.isFinishing());
    }

    @Test
    public void connectionHelpOpensAnswersAndFeedback() {
        ConnectHelpActivity help = Robolectric.buildActivity(ConnectHelpActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.help_list);
        // Lays out the list so row 0 has a view holder.
        layout(list);
        String[] titles = help.getResources().getStringArray(R.array.help_titles);
        // One row for each entry of help_titles.
        assertEquals(titles.length, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(titles[0], ((TextView) row.findViewById(R.id.help_item_title)).getText().toString());
        row.findViewById(R.id.help_item_title).performClick();
        // Tapping a title makes that row's answer visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.help_item_content).getVisibility());
        help.findViewById(R.id.help_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void attachingAUsbDeviceLandsOnAScreenThatClosesAtOnce() {
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName());
        // setPackage limits resolution to this app, so the manifest must route USB attach to
        // USBPermissionActivity.
        assertEquals(USBPermissionActivity.class.getName(),
                app.getPackageManager().resolveActivity(attached, 0).activityInfo.name);
        // The activity is already finishing once setup has run.
        assertTrue(Robolectric.buildActivity(USBPermissionActivity.class, attached).setup().get().isFinishing());
    }

    /**
     * Creates the service without binding it and gives it the task detail fetched synchronously,
     * so tests can call upload directly.
     */
    private PhoneUploadService phoneService(String taskId) {
        PhoneUploadService service = Robolectric.buildService(PhoneUploadService.class).create().get();
        service.setTask(ApiManager.getInstance().queryTaskDetail(taskId).subscribeOn(Schedulers.io()).blockingFirst());
        return service;
    }

    /**
     * Wraps the callback-style createShootingTask as a blocking call that returns the new task's
     * id.
     */
    private static String createTask(String name) {
        // One-element arrays, because the anonymous callback can only write through final
        // references.
        Object[] body = new Object[1];
        boolean[] done = new boolean[1];
        ApiManager.getInstance().createShootingTask(name, "FREE", "", "440000", "440300", "440305", "", "", "",
                new HttpCallback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        body[0] = response.body();
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // done is set on failure as well, so the wait below ends either way; body
                        // stays unset.
                        done[0] = true;
                    }
                });
        TestServer.await(() -> done[0]);
        // The task id is read from the response map under shoot_task_id.
        return (String) ((Map<?, ?>) body[0]).get("shoot_task_id");
    }

    /** A screen-sized preview frame with the QR code of text drawn inside the overlay's frame. */
    private static Bitmap frame(ScannerOverlayView overlay, String text) throws Exception {
        Rect f = overlay.getFrame();
        // The QR matrix is encoded at exactly the overlay frame's size, so every frame pixel maps
        // to one matrix cell.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, f.width(), f.height());
        // The bitmap has the display's size, as a full preview frame would.
        int w = overlay.getResources().getDisplayMetrics().widthPixels;
        int h = overlay.getResources().getDisplayMetrics().heightPixels;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Dark only inside the frame and where the matrix bit is set; e.g. with the frame
                // at left 100, top 200, pixel (130, 250) reads matrix cell (30, 50).
                boolean dark = f.contains(x, y) && qr.get(x - f.left, y - f.top);
                pixels[y * w + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** A small JPEG on the phone, as the camera would have left it. */
    private File jpeg(String name, int rgb) throws Exception {
        // 64 by 48 pixels: the left half (x < 32) has the given colour and the right half is
        // white, so each colour gives a different file.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, x < 32 ? rgb : 0xffffff);
            }
        }
        File file = new File(app.getExternalFilesDir(null), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void layout(View v) {
        // Measures at exactly 1080 by 1920 before layout, so the RecyclerView binds and places its
        // rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
