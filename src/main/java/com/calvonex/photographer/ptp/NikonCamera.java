package com.calvonex.photographer.ptp;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/** A Nikon camera on USB (vendor id 0x04B0); its capture dates carry no fraction of a second. */
public class NikonCamera extends PtpCamera {

    public static final int VENDOR_ID = 0x04B0;

    public NikonCamera(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint bulkIn,
                       UsbEndpoint bulkOut, CameraListener listener) {
        super(connection, usbInterface, bulkIn, bulkOut, listener);
    }
}
