package com.calvonex.photo.camera;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.Live.ConnectHelpActivity;
import com.calvonex.photo.activity.Live.DataService;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.activity.Live.TaskExecActivity;
import com.calvonex.photo.activity.Live.UploadTipActivity;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.db.DBManager;
import com.calvonex.photo.model.DetailTask;
import com.calvonex.photo.model.GetTaskPhotosBean;
import com.calvonex.photo.model.Image;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photographer.ptp.Camera;
import com.calvonex.photographer.ptp.PtpService;
import com.calvonex.photographer.ptp.UtilKt;
import com.calvonex.photographer.ptp.model.ObjectInfo;
import com.lhh.ptrrv.library.PullToRefreshRecyclerView;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Response;
import stubcamera.StubCamera;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen with the camera stand-in and the stand-in server. Phones 1380808xxxx. */
@RunWith(RobolectricTestRunner.class)
public class CameraUploadTest {
    /**
     * Incremented once per test, so sign-ins get distinct numbers starting at 13808081000.
     */
    private static int nextPhone = 1000;
    private Path folder;
    private StubCamera camera;
    private ServiceController<DataService> service;
    private DetailTask task;

    @Before
    public void start() throws Exception {
        StartTest.launch();
        TestServer.signIn("1380808" + (nextPhone++), "pw123456");
        // Blocks for the task detail so every test starts with a DetailTask carrying the new
        // task's id.
        task = ApiManager.getInstance().queryTaskDetail(createTask()).blockingFirst();
        folder = Files.createTempDirectory("stubcamera");
    }

    @After
    public void stop() {
        // Either may be null when a test did not open the screen or start a camera.
        if (service != null) {
            service.destroy();
        }
        if (camera != null) {
            camera.stop();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String createTask() {
        Object[] body = new Object[1];
        ApiManager.getInstance().createShootingTask("拍摄", "FREE", "", "", "", "", "", "", "",
                new HttpCallback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        body[0] = response.body();
                    }
                });
        // The callback runs off the main thread; once it arrives, the body is read as a map for
        // its shoot_task_id.
        TestServer.await(() -> body[0] != null);
        return (String) ((Map<?, ?>) body[0]).get("shoot_task_id");
    }

    /** A small JPEG in the camera's folder (a shot), returning its bytes. */
    private byte[] shoot(String name, int rgb) throws Exception {
        // Each image is a single colour, so two shots with different colours give different bytes
        // and so different etag keys.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        File tmp = folder.resolve(name + ".tmp").toFile();
        // Written under a temporary name and then moved, so the file appears in the folder under
        // its real name only once complete.
        ImageIO.write(img, "jpg", tmp);
        Path file = folder.resolve(name);
        Files.move(tmp.toPath(), file);
        // Read back from disk, so callers compare against the exact encoded bytes.
        return Files.readAllBytes(file);
    }

    /** The camera screen for the task, with DataService started and bound as Android does it. */
    private TaskExecActivity openScreen() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(DataService.class).create();
        // Registered before the activity is set up, so its bind call receives this service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class),
                service.get().onBind(new Intent()));
        Intent i = new Intent(app, TaskExecActivity.class).putExtra("intent_task", task);
        TaskExecActivity a = Robolectric.buildActivity(TaskExecActivity.class, i).setup().get();
        // The activity's start request is delivered by hand; without this the service is bound but
        // never gets startCommand.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        return a;
    }

    private static int rows(Activity a, int list) {
        return ((PullToRefreshRecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String userId() {
        return AccountManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUserInfo().getSys_user_id();
    }

    // ---------------------------------------------------------------- tests

    /** The tip opens the camera screen when a camera is attached; the screen opens the help. */
    @Test
    public void tipOpensTheCameraScreenAndItsHelp() throws Exception {
        // A USB device must exist before the tip is tapped; otherwise the tip shows the no-camera
        // toast, as in the next test.
        attachUsbCamera();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UploadTipActivity.class).putExtra("intent_task", task);
        UploadTipActivity tip = Robolectric.buildActivity(UploadTipActivity.class, i).setup().get();
        tip.findViewById(R.id.tip_enter).performClick();
        TaskExecActivity screen = TestServer.next(tip, TaskExecActivity.class);
        assertEquals(task.taskName, text(screen, R.id.titlebar_title));
        // The title bar's right text opens the connection help.
        screen.findViewById(R.id.right_tv).performClick();
        TestServer.next(screen, ConnectHelpActivity.class);
    }

    /** No camera: the tip says so, and the camera screen shows it is not connected. */
    @Test
    public void noCamera() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UploadTipActivity.class).putExtra("intent_task", task);
        UploadTipActivity tip = Robolectric.buildActivity(UploadTipActivity.class, i).setup().get();
        tip.findViewById(R.id.tip_enter).performClick();
        // Asserted at once with no await, so the tip checks for a device when it is tapped.
        assertEquals(str(R.string.no_camera), ShadowToast.getTextOfLatestToast());

        // The screen is opened anyway; with no camera running, it ends up showing the
        // not-connected view and an error dialog.
        TaskExecActivity a = openScreen();
        TestServer.await(() -> a.findViewById(R.id.task_exec_notconnected).getVisibility() == View.VISIBLE);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.camera_error), ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
    }

    /** Opens the full-screen viewer on the grid's first photo, once its image has loaded. */
    private static Dialog viewer(RecyclerView grid) {
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.livephotoexec_img).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // Any one of the three progress views going away counts as loaded.
        TestServer.await(() -> viewer.findViewById(R.id.progress1).getVisibility() == View.GONE
                || viewer.findViewById(R.id.progress2).getVisibility() == View.GONE
                || viewer.findViewById(R.id.progress3).getVisibility() == View.GONE);
        return viewer;
    }

    /** With the server down each button's request fails: its progress dialog closes and the viewer stays. */
    private static void clickWhileServerDown(Dialog viewer, int... buttons) {
        // Reset in finally so a failed assertion does not leave the server down for later tests.
        TestServer.SERVER.down = true;
        try {
            for (int b : buttons) {
                viewer.findViewById(b).performClick();
                Dialog progress = ShadowDialog.getLatestDialog();
                TestServer.await(() -> !progress.isShowing());
                assertTrue(viewer.isShowing());
            }
        } finally {
            TestServer.SERVER.down = false;
        }
    }

    /** Connect over Wi-Fi, list camera history and the recorded upload; hide it from the viewer. */
    @Test
    public void connectsOverWifiListsThePhotosAndHidesOneByKey() throws Exception {
        byte[] first = shoot("IMG_0001.JPG", 0xC03030);
        shoot("IMG_0002.JPG", 0x3030C0);
        camera = StubCamera.start(folder, StubCamera.PTPIP_PORT);
        // the first photo was uploaded before: on the server and recorded in image_record
        String key = StubServer.etag(first) + ".JPG";
        // The storage key is the file's etag plus .JPG, the same form the upload produces in the
        // next test.
        TestServer.SERVER.putFile(key, first, "image/jpeg");
        ApiManager.getInstance().postTaskPhoto(task.shootTaskId, StubServer.etag(first), 0, key, "IMG_0001.JPG",
                first.length, 64, 48, StubCamera.MODEL, "").blockingFirst();
        // Records the earlier upload in the local database under this user, the task and the
        // camera's serial.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).updateOrAddStatus(userId(), task.shootTaskId, StubCamera.SERIAL, 1, 2);

        TaskExecActivity a = openScreen();
        // With two shots on the camera, each list must settle at one row.
        TestServer.await(() -> rows(a, R.id.list_camerahistory) == 1 && rows(a, R.id.list_uploaded) == 1);
        assertEquals(StubCamera.MODEL, a.getDataService().getCameraName());
        assertEquals(str(R.string.uploaded) + "(1)", text(a, R.id.title_uploaded));

        RecyclerView grid = ((PullToRefreshRecyclerView) a.findViewById(R.id.list_uploaded)).getRecyclerView();
        // The grid gets a size and layout so RecyclerView creates its item views; without them
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        Dialog viewer = viewer(grid);
        clickWhileServerDown(viewer, R.id.bigimage_btn2, R.id.bigimage_btn3); // hide, delete
        // The same hide button, now with the server up.
        viewer.findViewById(R.id.bigimage_btn2).performClick();
        TestServer.await(() -> str(R.string.hide_photos_success).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the first page of 20 hidden photos; the hidden one must be first.
        GetTaskPhotosBean hidden = ApiManager.getInstance().queryHidePhotos(task.shootTaskId, 1, 20).blockingFirst();
        assertEquals(key, hidden.getPhotos().get(0).getPhoto_key());
        // Opened again, the viewer shows the photo as hidden once its image (and key) has arrived.
        Dialog again = viewer(grid);
        TestServer.await(() -> str(R.string.show).equals(((TextView) again.findViewById(R.id.bigimage_btn2)).getText().toString()));
        // Delete on the hidden photo must succeed too.
        again.findViewById(R.id.bigimage_btn3).performClick();
        TestServer.await(() -> str(R.string.delete_photos_success).equals(ShadowToast.getTextOfLatestToast()));
        // A third viewer with the server down again: both requests fail and the viewer stays open.
        clickWhileServerDown(viewer(grid), R.id.bigimage_btn2, R.id.bigimage_btn3); // un-hide, restore
    }

    /** A new shot appears at once, is uploaded to storage, posted to the task and becomes its cover. */
    @Test
    public void newShotIsUploadedPostedAndBecomesTheCover() throws Exception {
        shoot("IMG_0001.JPG", 0xC03030);
        camera = StubCamera.start(folder, StubCamera.PTPIP_PORT);
        TaskExecActivity a = openScreen();
        // Opening the screen marks uploads as coming from the camera right away.
        assertTrue(LiveDetailActivity.Companion.isUploadingByCamera());
        TestServer.await(() -> rows(a, R.id.list_camerahistory) == 1);

        // Shot only after the history shows the first file, so this one arrives as new while the
        // screen watches.
        byte[] shot = shoot("IMG_0002.JPG", 0x30C030);
        TestServer.await(() -> text(a, R.id.title_uploaded).equals(str(R.string.uploaded) + "(1)"));
        String key = StubServer.etag(shot) + ".JPG";
        // The server must hold exactly the shot's bytes under its etag key.
        assertTrue(Arrays.equals(shot, TestServer.SERVER.fileBytes(key)));
        DetailTask after = ApiManager.getInstance().queryTaskDetail(task.shootTaskId).blockingFirst();
        assertEquals(key, after.coverPhotoKey);
        // The history still shows one row after the new shot was uploaded.
        assertEquals(1, rows(a, R.id.list_camerahistory));
    }

    /** The camera switched off while the screen watches it: the failing poll crashes nothing. */
    @Test
    public void cameraSwitchedOffCrashesNothing() throws Exception {
        shoot("IMG_0001.JPG", 0xC03030);
        camera = StubCamera.start(folder, StubCamera.PTPIP_PORT);
        Throwable[] error = new Throwable[1];
        // Collects errors RxJava cannot deliver to a subscriber; any such error from the failing
        // poll would land here.
        RxJavaPlugins.setErrorHandler(e -> error[0] = e);
        try {
            TaskExecActivity a = openScreen();
            TestServer.await(() -> rows(a, R.id.list_camerahistory) == 1);
            camera.stop();
            // Gives real time for the screen's polling to hit the stopped camera before the looper
            // is idled.
            Thread.sleep(2500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(error[0]);
        } finally {
            // Restores RxJava's default handler for later tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** Hotspot helpers: the ARP table's header is no address; no mobile radio and no Wi-Fi is no network. */
    @Test
    public void hotspotHelpersOnPlainInput() {
        assertFalse(UtilKt.getConnectedHotIP().contains("IP"));
        Context app = RuntimeEnvironment.getApplication();
        // With the mobile entry removed, getNetworkMode must return 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(0, UtilKt.getNetworkMode(app));
    }

    /** Over USB: the camera on the phone's USB port is found, opened and listed. */
    @Test
    public void connectsOverUsb() throws Exception {
        shoot("IMG_0001.JPG", 0xC03030);
        shoot("IMG_0002.JPG", 0x3030C0);
        // Constructed but not started, so it is reached only through carryUsb and not over the
        // network.
        StubCamera usbCamera = new StubCamera(folder);
        attachUsbCamera();
        TaskExecActivity a = openScreen();
        // Called after openScreen because it reads the USB connection that the app's camera object
        // already holds.
        carryUsb(usbCamera);
        TestServer.await(() -> rows(a, R.id.list_camerahistory) == 2);
        assertEquals(StubCamera.MODEL, a.getDataService().getCameraName());
    }

    /** A photo the camera cannot read leaves the upload queue; a date without a fraction is read. */
    @Test
    public void anUnreadablePhotoLeavesTheQueueAndAPlainDateIsRead() {
        // Starts the service alone, with no activity, so its upload and listing paths can be
        // called directly.
        service = Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        DataService s = service.get();
        s.setCurrentTask(task);
        List<Integer> asked = new ArrayList<>();
        // A proxy Camera: every call returns null, and retrieveImage answers at once with its
        // handle, two nulls and an empty buffer.
        s.setCamera((Camera) Proxy.newProxyInstance(Camera.class.getClassLoader(), new Class<?>[]{Camera.class}, (p, m, a) -> {
            if (m.getName().equals("retrieveImage")) { // its full image cannot be read
                asked.add((Integer) a[1]);
                ((Camera.RetrieveImageListener) a[0]).onImageRetrieved((Integer) a[1], null, null, ByteBuffer.allocate(0));
            }
            return null;
        }));
        s.upload(3);
        s.upload(4);
        // Both handles were asked for in order, so the failed first one did not hold up the
        // second.
        assertEquals(Arrays.asList(3, 4), asked);

        List<Image> listed = new ArrayList<>();
        s.setReceivedImageInfoListener(images -> { listed.addAll(images); return Unit.INSTANCE; });
        // Sixty-four zero bytes cover the 52 fixed-width bytes, leaving every numeric field 0.
        ObjectInfo info = new ObjectInfo(ByteBuffer.allocate(64), 64);
        info.captureDate = "20240102T030405";
        // The listener must be called within onImageInfoRetrieved, since the list is read with no
        // wait.
        s.onImageInfoRetrieved(5, info, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // 20240102T030405 is read as 2024-01-02 03:04:05 even without a fractional second.
        assertEquals("2024-01-02 03:04:05", listed.get(0).getCreate_time());
    }

    // ---------------------------------------------------------------- USB host stand-in

    private static final int PACKET = 512;

    /** A PTP camera (still-image interface, bulk in and out) on Robolectric's USB host, with permission. */
    private static void attachUsbCamera() throws Exception {
        // Endpoint address 0x81 has the direction bit set, so it is bulk IN number 1; 0x02 is bulk
        // OUT number 2. Both carry 512-byte packets.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0);
        UsbInterface intf = new UsbInterface(0, 0, "PTP", UsbConstants.USB_CLASS_STILL_IMAGE, 1, 1);
        intf.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration conf = new UsbConfiguration(1, "PTP", 0, 0);
        conf.setInterfaces(new Parcelable[]{intf});
        // UsbDevice takes a hidden serial reader; this proxy answers getSerial with
        // StubCamera.SERIAL and every other call with null.
        Class<?> readerType = Class.forName("android.hardware.usb.IUsbSerialReader");
        Object serialReader = Proxy.newProxyInstance(readerType.getClassLoader(), new Class<?>[]{readerType},
                (proxy, method, args) -> method.getName().equals("getSerial") ? StubCamera.SERIAL : null);
        // The hidden constructor is looked up by its exact parameter list; if the platform's
        // signature differs, this throws NoSuchMethodException.
        Constructor<UsbDevice> c = UsbDevice.class.getDeclaredConstructor(String.class, int.class, int.class, int.class,
                int.class, int.class, String.class, String.class, String.class, UsbConfiguration[].class,
                readerType, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
        c.setAccessible(true);
        UsbDevice device = c.newInstance("/dev/bus/usb/001/002", 0x04A9, 0x3218, 0, 0, 0, "Stand-in", StubCamera.MODEL,
                "1.0", new UsbConfiguration[]{conf}, serialReader, false, false, false, false, false);
        UsbManager um = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registers the device with the shadow UsbManager and grants permission for it.
        shadowOf(um).addOrUpdateUsbDevice(device, true);
    }

    /** Carries the app's bulk transfers to the stand-in and its answers back, packet-sized. */
    private static void carryUsb(StubCamera usbCamera) throws Exception {
        Field camField = PtpService.class.getDeclaredField("camera");
        camField.setAccessible(true);
        // Reaches the app's PtpService singleton, then its camera object, then that object's
        // UsbDeviceConnection. The connection's shadow records outgoing bulk data and queues
        // incoming data.
        Object cam = camField.get(PtpService.Singleton.getInstance(RuntimeEnvironment.getApplication()));
        Field connField = Class.forName("com.calvonex.photographer.ptp.PtpCamera").getDeclaredField("connection");
        connField.setAccessible(true);
        ShadowUsbDeviceConnection usb = shadowOf((UsbDeviceConnection) connField.get(cam));
        Thread t = new Thread(() -> {
            try {
                DataInputStream out = new DataInputStream(usb.getOutgoingDataStream());
                while (true) {
                    // Every container starts with a 12-byte header whose first u32 is the total
                    // length, as Command.encodeCommand writes it. For example, a command with two
                    // parameters has length 20, so 8 more bytes are read after the header.
                    byte[] head = new byte[12];
                    out.readFully(head);
                    int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    byte[] command = Arrays.copyOf(head, length);
                    out.readFully(command, 12, length - 12);
                    for (byte[] container : usbCamera.usbTransaction(command)) {
                        // Each answer is zero-padded to whole 512-byte packets: a 20-byte response
                        // becomes (20 + 511) / 512 * 512 = 512 bytes, and a 1030-byte one becomes
                        // 1536.
                        usb.writeIncomingData(Arrays.copyOf(container, (container.length + PACKET - 1) / PACKET * PACKET));
                    }
                }
            } catch (Exception e) {
                // the connection closed
            }
        }, "usb-host");
        // Made a daemon because the loop blocks in readFully until the connection closes, and the
        // thread must not keep the test JVM alive.
        t.setDaemon(true);
        t.start();
    }
}
