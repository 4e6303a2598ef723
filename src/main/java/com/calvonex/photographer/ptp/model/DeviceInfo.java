/*
 * Decodes a PTP DeviceInfo data phase into public fields by reading the buffer strictly in dataset
 * order from its current position. It reads unsigned 16-bit values, one 32-bit vendor id, and
 * strings and 16-bit arrays, the last two through PacketUtil. Each relative read advances the
 * buffer, so reordering or skipping a read shifts every later field.
 */
package com.calvonex.photographer.ptp.model;

import com.calvonex.photographer.ptp.PacketUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** PTP DeviceInfo dataset (reply of GetDeviceInfo 0x1001). */
public class DeviceInfo {
    public int standardVersion;
    public int vendorExtensionId;
    public int vendorExtensionVersion;
    public String vendorExtensionDesc;
    public int functionalMode;
    public int[] operationsSupported;
    public int[] eventsSupported;
    public int[] devicePropertiesSupported;
    public int[] captureFormats;
    public int[] imageFormats;
    public String manufacture;
    public String model;
    public String deviceVersion;
    public String serialNumber;

    public DeviceInfo(ByteBuffer data, int length) {
        // Switches the caller's own buffer to little-endian, so that order stays set on it after
        // construction.
        data.order(ByteOrder.LITTLE_ENDIAN);
        // Masking widens the signed short to 0..65535; a raw 0xFFFF would otherwise read as -1.
        standardVersion = data.getShort() & 0xFFFF;
        vendorExtensionId = data.getInt();
        vendorExtensionVersion = data.getShort() & 0xFFFF;
        vendorExtensionDesc = PacketUtil.readString(data);
        functionalMode = data.getShort() & 0xFFFF;
        operationsSupported = PacketUtil.readU16Array(data);
        eventsSupported = PacketUtil.readU16Array(data);
        devicePropertiesSupported = PacketUtil.readU16Array(data);
        captureFormats = PacketUtil.readU16Array(data);
        imageFormats = PacketUtil.readU16Array(data);
        manufacture = PacketUtil.readString(data);
        model = PacketUtil.readString(data);
        deviceVersion = PacketUtil.readString(data);
        serialNumber = PacketUtil.readString(data);
    }

    @Override
    public String toString() {
        return "DeviceInfo " + manufacture + " " + model + " " + deviceVersion + " " + serialNumber;
    }
}
