/*
 * start, shutdown and the retrieve methods each queue a task on one worker, so their PTP
 * operations run in the order they were called. Each operation goes through run, which throws an
 * IllegalStateException for any response other than Ok. The tasks catch it and pass the message to
 * onPtpError, or to the listener itself. The new-object check does nothing until
 * retrieveImageHandles has filled knownHandles. After that it compares the first storage's JPEG
 * handles with those recorded and reports only the new ones. Transaction ids come from a
 * synchronized counter that start resets before it opens the session.
 */
package com.calvonex.photographer.ptp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Looper;

import com.calvonex.photographer.ptp.commands.Command;
import com.calvonex.photographer.ptp.commands.OperationCommand;
import com.calvonex.photographer.ptp.model.DeviceInfo;
import com.calvonex.photographer.ptp.model.DevicePropDesc;
import com.calvonex.photographer.ptp.model.LiveViewData;
import com.calvonex.photographer.ptp.model.ObjectInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A PTP camera on USB: commands run one at a time on a worker thread through {@link IO} (bulk out
 * for the command container, bulk in for data and response containers); results are reported on
 * the main thread. New pictures are found by asking for the object handles every second.
 */
public class PtpCamera implements Camera {

    /** Runs a command on the device. */
    public interface IO {
        void handleCommand(Command command);
    }

    /**
     * Milliseconds allowed for the bulk-out write of each command container.
     */
    private static final int TIMEOUT = 5000;
    /**
     * Object format code passed to GetObjectHandles by the new-object check, and handed on to
     * onObjectAdded.
     */
    private static final int JPEG = 0x3801;

    protected final UsbDeviceConnection connection;
    protected final UsbInterface usbInterface;
    protected final CameraListener listener;
    private final UsbEndpoint bulkIn;
    private final UsbEndpoint bulkOut;
    private final IO io = new UsbIO();
    /**
     * The one thread that runs every USB exchange, so a scheduled check and a queued request never
     * send at the same time.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Storage id -> handles known so far; filled by retrieveImageHandles and the new-picture check. */
    private final Map<Integer, List<Integer>> knownHandles = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile DeviceInfo deviceInfo;
    private volatile boolean sessionOpen;
    /**
     * Read and changed only through the synchronized transaction-id methods.
     */
    private int transactionId;
    /**
     * inSampleSize for full pictures decoded by syncRetrieveImage: 1 keeps full size, while 4
     * gives a quarter of the width and of the height.
     */
    private int sampleSize = 1;

    public PtpCamera(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint bulkIn,
                     UsbEndpoint bulkOut, CameraListener listener) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.bulkIn = bulkIn;
        this.bulkOut = bulkOut;
        this.listener = listener;
    }

    /** Reads the device info, opens a session and starts watching for new pictures. */
    public void start() {
        worker.execute(() -> {
            try {
                // GetDeviceInfo is sent before any session is opened; its data phase is parsed
                // from offset 0.
                DeviceInfo info = new DeviceInfo(run(PtpConstants.Operation.GetDeviceInfo).getData(), 0);
                setDeviceInfo(info);
                // OpenSession goes with transaction id 0, and the session's operations count from 1
                resetTransactionId();
                run(PtpConstants.Operation.OpenSession, 1);
                sessionOpen = true;
                onSessionOpened();
                // The first check runs one second after the session opens, and each later one one
                // second after the previous check ends, so slow checks never pile up.
                worker.scheduleWithFixedDelay(this::checkNewObjects, 1, 1, TimeUnit.SECONDS);
            } catch (RuntimeException e) {
                // A failure at any step stops the steps after it, so no session flag is set and no
                // check is scheduled; the message reaches the listener's onError.
                onPtpError(e.getMessage());
            }
        });
    }

    /** Closes the session and the USB connection. */
    public void shutdown() {
        // Queued behind pending tasks, so earlier requests finish first; a CloseSession failure is
        // swallowed so the interface is still released and the connection closed.
        worker.execute(() -> {
            try {
                if (sessionOpen) {
                    run(PtpConstants.Operation.CloseSession);
                }
            } catch (RuntimeException e) {
                // the camera may already be gone
            }
            sessionOpen = false;
            connection.releaseInterface(usbInterface);
            connection.close();
            onSessionClosed();
        });
        // Stops the executor taking new tasks and cancels further runs of the periodic check; the
        // close task already queued still runs.
        worker.shutdown();
    }

    /**
     * Runs one operation to completion on the calling thread and returns the command so its data
     * phase can be read; the varargs become the operation parameters, so run(GetObjectHandles,
     * storageId, JPEG, 0) sends three.
     */
    private Command run(int code, int... params) {
        Command command = new OperationCommand(this, code, params);
        command.exec(io);
        if (command.getResponseCode() != PtpConstants.Response.Ok) {
            throw new IllegalStateException("PTP " + PtpConstants.constantToString(PtpConstants.Operation.class, code)
                    + " failed: 0x" + Integer.toHexString(command.getResponseCode()));
        }
        return command;
    }

    private int[] readHandles(ByteBuffer data) {
        // Reads a u32 count and then that many u32 values; fewer than four bytes gives an empty
        // array. Example: count 2 followed by 5 and 9 gives {5, 9}.
        int[] handles = new int[data.remaining() >= 4 ? data.getInt() : 0];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = data.getInt();
        }
        return handles;
    }

    private void checkNewObjects() {
        try {
            Integer storageId;
            List<Integer> known;
            // Iterating a synchronized map needs its lock, so only reading the first entry happens
            // under it, and the USB query runs outside it; only the first storage in insertion
            // order is checked.
            synchronized (knownHandles) {
                if (knownHandles.isEmpty()) {
                    return;
                }
                Map.Entry<Integer, List<Integer>> first = knownHandles.entrySet().iterator().next();
                storageId = first.getKey();
                known = first.getValue();
            }
            int[] handles = readHandles(run(PtpConstants.Operation.GetObjectHandles, storageId, JPEG, 0).getData());
            for (int h : handles) {
                // A handle is added to the shared list before it is posted, so later checks skip
                // it. Example: known {5, 9} and a reply of {5, 9, 12} posts only 12.
                if (!known.contains(h)) {
                    known.add(h);
                    handler.post(() -> listener.onObjectAdded(h, JPEG));
                }
            }
        } catch (RuntimeException e) {
            onPtpError(e.getMessage());
        }
    }

    private Bitmap decode(ByteBuffer data, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // Decodes the whole backing array from index 0 to capacity, whatever the buffer's
        // position; with sample 2 the bitmap has half the width and height, and bytes that are no
        // image give null.
        return BitmapFactory.decodeByteArray(data.array(), 0, data.capacity(), options);
    }

    @Override
    public Integer propertyToIcon(int property, int value) {
        return null;
    }

    @Override
    public void setWorkerListener(WorkerListener listener) {
    }

    @Override
    public void setCapturedPictureSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    @Override
    public String getDeviceName() {
        // Empty until start has read the device info.
        return deviceInfo == null ? "" : deviceInfo.model;
    }

    @Override
    public boolean isSessionOpen() {
        return sessionOpen;
    }

    @Override
    public int getProperty(int property) {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean getPropertyEnabledState(int property) {
        return false;
    }

    @Override
    public int[] getPropertyDesc(int property) {
        return new int[0];
    }

    @Override
    public void setProperty(int property, int value) {
    }

    @Override
    public String propertyToString(int property, int value) {
        return "";
    }

    @Override
    public String getBiggestPropertyValue(int property) {
        return "";
    }

    @Override
    public void focus() {
    }

    @Override
    public boolean isAutoFocusSupported() {
        return false;
    }

    @Override
    public void capture() {
    }

    @Override
    public boolean isLiveViewSupported() {
        return false;
    }

    @Override
    public boolean isLiveViewAfAreaSupported() {
        return false;
    }

    @Override
    public boolean isHistogramSupported() {
        return false;
    }

    @Override
    public boolean isLiveViewOpen() {
        return false;
    }

    @Override
    public void setLiveView(boolean enabled) {
    }

    @Override
    public void getLiveViewPicture(LiveViewData reuse) {
    }

    @Override
    public void setLiveViewAfArea(float posx, float posy) {
    }

    @Override
    public boolean isDriveLensSupported() {
        return false;
    }

    @Override
    public void driveLens(int driveDirection, int pulses) {
    }

    @Override
    public boolean isSettingPropertyPossible(int property) {
        return false;
    }

    @Override
    public void writeDebugInfo(File out) {
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public List<FocusPoint> getFocusPoints() {
        return new ArrayList<>();
    }

    @Override
    public void retrievePicture(int objectHandle) {
    }

    @Override
    public void retrieveStorages(StorageInfoListener listener) {
        worker.execute(() -> {
            try {
                // Storage ids arrive as a u32 array just like handles, so readHandles parses them.
                // Clearing knownHandles pauses the new-object check until handles are retrieved
                // again.
                int[] ids = readHandles(run(PtpConstants.Operation.GetStorageIDs).getData());
                knownHandles.clear();
                handler.post(() -> {
                    for (int id : ids) {
                        // Each storage is labelled with its id in decimal.
                        listener.onStorageFound(id, "" + id);
                    }
                });
            } catch (RuntimeException e) {
                onPtpError(e.getMessage());
            }
        });
    }

    @Override
    public void retrieveImageHandles(StorageInfoListener listener, int storageId, int objectFormat) {
        worker.execute(() -> {
            try {
                // Replaces any earlier list for this storage with the current handles, so the
                // check then reports only objects added after this call.
                int[] handles = readHandles(run(PtpConstants.Operation.GetObjectHandles, storageId, objectFormat, 0).getData());
                List<Integer> known = new ArrayList<>();
                for (int h : handles) {
                    known.add(h);
                }
                knownHandles.put(storageId, Collections.synchronizedList(known));
                handler.post(() -> listener.onImageHandlesRetrieved(handles));
            } catch (RuntimeException e) {
                onPtpError(e.getMessage());
            }
        });
    }

    @Override
    public void retrieveImageInfo(RetrieveImageInfoListener listener, int objectHandle) {
        worker.execute(() -> {
            try {
                ImageInfo info = syncRetrieveThumb(objectHandle);
                handler.post(() -> listener.onImageInfoRetrieved(objectHandle, info.objectInfo, info.bitmap));
            } catch (RuntimeException e) {
                // Any failure still answers the listener, with null info and thumbnail, so the
                // caller learns which handle failed; retrieveImage reports failures through
                // onError only.
                handler.post(() -> listener.onImageInfoRetrieved(objectHandle, null, null));
            }
        });
    }

    @Override
    public void retrieveImage(RetrieveImageListener listener, int objectHandle) {
        worker.execute(() -> {
            try {
                ImageInfo info = syncRetrieveImage(objectHandle);
                handler.post(() -> listener.onImageRetrieved(objectHandle, info.objectInfo, info.bitmap, info.byteBuffer));
            } catch (RuntimeException e) {
                onPtpError(e.getMessage());
            }
        });
    }

    @Override
    public ImageInfo syncRetrieveThumb(int objectHandle) {
        ImageInfo info = new ImageInfo();
        info.objecthandle = objectHandle;
        // Two operations per call: GetObjectInfo, parsed from offset 0, then GetThumb; the
        // thumbnail is decoded at full size whatever sampleSize is.
        info.objectInfo = new ObjectInfo(run(PtpConstants.Operation.GetObjectInfo, objectHandle).getData(), 0);
        info.byteBuffer = run(PtpConstants.Operation.GetThumb, objectHandle).getData();
        info.bitmap = decode(info.byteBuffer, 1);
        return info;
    }

    @Override
    public ImageInfo syncRetrieveImage(int objectHandle) {
        ImageInfo info = new ImageInfo();
        info.objecthandle = objectHandle;
        info.objectInfo = new ObjectInfo(run(PtpConstants.Operation.GetObjectInfo, objectHandle).getData(), 0);
        info.byteBuffer = run(PtpConstants.Operation.GetObject, objectHandle).getData();
        // Only the full picture uses sampleSize; byteBuffer keeps the undecoded bytes for the
        // caller.
        info.bitmap = decode(info.byteBuffer, sampleSize);
        return info;
    }

    @Override
    public void onPropertyDescChanged(int property, int[] values) {
    }

    @Override
    public void onPropertyDescChanged(int property, DevicePropDesc desc) {
    }

    @Override
    public void onPtpError(String message) {
        // Errors raised on the worker reach the listener on the main thread.
        handler.post(() -> listener.onError(message));
    }

    @Override
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onSessionOpened() {
        handler.post(() -> listener.onCameraStarted(this));
    }

    @Override
    public void onSessionClosed() {
        handler.post(() -> listener.onCameraStopped(this));
    }

    @Override
    public void onPictureReceived(int objectHandle, String filename, Bitmap thumbnail, Bitmap bitmap) {
    }

    @Override
    public void onDeviceBusy(PtpAction action, boolean requeue) {
    }

    @Override
    public void onPropertyChanged(int property, int value) {
    }

    @Override
    public synchronized int currentTransactionId() {
        return transactionId;
    }

    @Override
    public synchronized void resetTransactionId() {
        transactionId = 0;
    }

    @Override
    public synchronized int nextTransactionId() {
        // Returns the id for the operation now being sent, then moves the counter on; synchronized
        // so callers on any thread share one counter.
        return transactionId++;
    }

    /**
     * Bulk out carries the command container; bulk in is read a packet at a time through a
     * UsbRequest, and each container (data or response) is put together from its length.
     */
    private class UsbIO implements IO {
        /**
         * Holds one command container, little-endian as PTP requires; encodeCommand writes it from
         * position 0, and the position afterwards is the byte count sent.
         */
        private final ByteBuffer out = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        private UsbRequest request;

        @Override
        public synchronized void handleCommand(Command command) {
            // The read request is made on first use and reused for every later packet.
            if (request == null) {
                request = new UsbRequest();
                request.initialize(connection, bulkIn);
            }
            out.clear();
            command.encodeCommand(out);
            // Only a negative return counts as a failed write.
            if (connection.bulkTransfer(bulkOut, out.array(), out.position(), TIMEOUT) < 0) {
                throw new IllegalStateException("USB write failed");
            }
            // Reads containers until the response: a data container hands its payload to the
            // command and the loop goes on, while any other type, such as an event, is read and
            // dropped.
            while (true) {
                ByteBuffer first = readPacket();
                // Container header, 12 bytes: u32 total length including the header, u16 type, u16
                // code, and a u32 transaction id that is skipped.
                int length = first.getInt();
                int type = first.getShort() & 0xFFFF;
                int code = first.getShort() & 0xFFFF;
                first.getInt();
                ByteArrayOutputStream payload = new ByteArrayOutputStream(Math.max(0, length - 12));
                // Example: a 12-byte response fits one packet, so got is 12 and nothing is copied.
                // A 1000-byte data container in 512-byte packets takes 500 payload bytes from the
                // first packet and 488 from the second.
                int got = Math.min(first.limit(), length);
                payload.write(first.array(), 12, got - 12);
                while (got < length) {
                    ByteBuffer packet = readPacket();
                    // The last packet is cut at length, so bytes past the container's end are not
                    // added.
                    int n = Math.min(packet.limit(), length - got);
                    payload.write(packet.array(), 0, n);
                    got += n;
                }
                if (type == PtpConstants.Type.Data) {
                    command.receivedData(payload.toByteArray());
                } else if (type == PtpConstants.Type.Response) {
                    command.receivedResponse(code);
                    return;
                }
            }
        }

        /** One bulk-in packet, position 0, limit = bytes received (zero-length packets skipped). */
        private ByteBuffer readPacket() {
            // Buffers match the endpoint's max packet size, but are never below 64 bytes.
            int size = Math.max(64, bulkIn.getMaxPacketSize());
            ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            do {
                b.clear();
                // queue starts the read and requestWait blocks until a queued request completes;
                // getting back any other request counts as a failed read.
                if (!request.queue(b, size) || connection.requestWait() != request) {
                    throw new IllegalStateException("USB read failed");
                }
            } while (b.position() == 0);
            b.flip();
            return b;
        }
    }
}
