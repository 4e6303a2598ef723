/*
 * Sets the contract between the app and a PTP camera, and the listener types through which results
 * come back. Callers ask the camera for information, properties, focus, capture, live view and
 * stored pictures. Asynchronous requests answer through StorageInfoListener,
 * RetrieveImageInfoListener or RetrieveImageListener, while the sync methods return an ImageInfo
 * directly. The later methods face the transport: the camera is told of device info, session open
 * and close, errors and property changes, and it hands out the transaction id for each operation
 * it sends.
 */
package com.calvonex.photographer.ptp;

import android.graphics.Bitmap;

import com.calvonex.photographer.ptp.model.DeviceInfo;
import com.calvonex.photographer.ptp.model.DevicePropDesc;
import com.calvonex.photographer.ptp.model.LiveViewData;
import com.calvonex.photographer.ptp.model.ObjectInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A connected PTP camera (USB or PTP/IP): what the app asks of it, and the callbacks its
 * transport reports back to it.
 */
public interface Camera {

    /**
     * Receives camera-wide events: session start and stop, errors, property values and their
     * allowed values, live view frames, bulb exposure, focus, and objects newly added on the
     * camera.
     */
    interface CameraListener {
        void onCameraStarted(Camera camera);

        void onCameraStopped(Camera camera);

        void onNoCameraFound();

        void onError(String message);

        void onPropertyChanged(int property, int value);

        void onPropertyStateChanged(int property, boolean enabled);

        void onPropertyDescChanged(int property, int[] values);

        void onLiveViewStarted();

        void onLiveViewData(LiveViewData data);

        void onLiveViewStopped();

        void onCapturedPictureReceived(int objectHandle, String filename, Bitmap thumbnail, Bitmap bitmap);

        void onBulbStarted();

        void onBulbExposureTime(int seconds);

        void onBulbStopped();

        void onFocusStarted();

        void onFocusEnded(boolean hasFocused);

        void onFocusPointsChanged();

        void onObjectAdded(int handle, int format);
    }

    /**
     * Answers retrieveStorages with the storages found, and retrieveImageHandles with the handles
     * of one storage.
     */
    interface StorageInfoListener {
        void onStorageFound(int handle, String label);

        void onAllStoragesFound();

        void onImageHandlesRetrieved(int[] handles);
    }

    /**
     * Answers retrieveImageInfo with the object's info and its thumbnail.
     */
    interface RetrieveImageInfoListener {
        void onImageInfoRetrieved(int objectHandle, ObjectInfo objectInfo, Bitmap thumbnail);
    }

    interface RetrieveImageListener {
        void onImageRetrieved(int objectHandle, ObjectInfo objectInfo, Bitmap image, ByteBuffer buffer);
    }

    interface WorkerListener {
    }

    /**
     * Result of syncRetrieveThumb and syncRetrieveImage: the handle, its object info, the decoded
     * picture and the raw bytes it was decoded from.
     */
    class ImageInfo {
        public int objecthandle;
        public ObjectInfo objectInfo;
        public Bitmap bitmap;
        public ByteBuffer byteBuffer;
    }

    Integer propertyToIcon(int property, int value);

    void setWorkerListener(WorkerListener listener);

    void setCapturedPictureSampleSize(int sampleSize);

    String getDeviceName();

    boolean isSessionOpen();

    int getProperty(int property);

    boolean getPropertyEnabledState(int property);

    int[] getPropertyDesc(int property);

    void setProperty(int property, int value);

    String propertyToString(int property, int value);

    String getBiggestPropertyValue(int property);

    void focus();

    boolean isAutoFocusSupported();

    void capture();

    boolean isLiveViewSupported();

    boolean isLiveViewAfAreaSupported();

    boolean isHistogramSupported();

    boolean isLiveViewOpen();

    void setLiveView(boolean enabled);

    void getLiveViewPicture(LiveViewData reuse);

    void setLiveViewAfArea(float posx, float posy);

    boolean isDriveLensSupported();

    void driveLens(int driveDirection, int pulses);

    boolean isSettingPropertyPossible(int property);

    void writeDebugInfo(File out);

    DeviceInfo getDeviceInfo();

    List<FocusPoint> getFocusPoints();

    void retrievePicture(int objectHandle);

    void retrieveStorages(StorageInfoListener listener);

    void retrieveImageHandles(StorageInfoListener listener, int storageId, int objectFormat);

    void retrieveImageInfo(RetrieveImageInfoListener listener, int objectHandle);

    void retrieveImage(RetrieveImageListener listener, int objectHandle);

    /**
     * These run the transfer on the calling thread and return the result, instead of answering
     * through a listener.
     */
    ImageInfo syncRetrieveThumb(int objectHandle);

    ImageInfo syncRetrieveImage(int objectHandle);

    void onPropertyDescChanged(int property, int[] values);

    void onPropertyDescChanged(int property, DevicePropDesc desc);

    void onPtpError(String message);

    void setDeviceInfo(DeviceInfo deviceInfo);

    void onSessionOpened();

    void onSessionClosed();

    void onPictureReceived(int objectHandle, String filename, Bitmap thumbnail, Bitmap bitmap);

    void onDeviceBusy(PtpAction action, boolean requeue);

    void onPropertyChanged(int property, int value);

    /**
     * Transaction ids number the operations of a session: nextTransactionId hands out one per
     * operation sent, and resetTransactionId starts the count again.
     */
    int currentTransactionId();

    void resetTransactionId();

    int nextTransactionId();
}
