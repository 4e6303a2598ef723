/*
 * Decodes a PTP ObjectInfo data phase into public fields, reading little-endian from the buffer's
 * current position in dataset order. Sixteen-bit fields are masked to unsigned values, 32-bit
 * fields stay signed Java ints, and the four trailing strings are read through PacketUtil.
 */
package com.calvonex.photographer.ptp.model;

import com.calvonex.photographer.ptp.PacketUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** PTP ObjectInfo dataset (reply of GetObjectInfo 0x1008). */
public class ObjectInfo {
    public int storageId;
    public int objectFormat;
    public int protectionStatus;
    public int objectCompressedSize;
    public int thumbFormat;
    public int thumbCompressedSize;
    public int thumbPixWidth;
    public int thumbPixHeight;
    public int imagePixWidth;
    public int imagePixHeight;
    public int imageBitDepth;
    public int parentObject;
    public int associationType;
    public int associationDesc;
    public int sequenceNumber;
    public String filename;
    public String captureDate;
    public String modificationDate;
    public String keywords;

    public ObjectInfo(ByteBuffer data, int length) {
        data.order(ByteOrder.LITTLE_ENDIAN);
        storageId = data.getInt();
        objectFormat = data.getShort() & 0xFFFF;
        protectionStatus = data.getShort() & 0xFFFF;
        // Kept signed, so a size above 2147483647 bytes comes out negative.
        objectCompressedSize = data.getInt();
        thumbFormat = data.getShort() & 0xFFFF;
        thumbCompressedSize = data.getInt();
        thumbPixWidth = data.getInt();
        thumbPixHeight = data.getInt();
        imagePixWidth = data.getInt();
        imagePixHeight = data.getInt();
        imageBitDepth = data.getInt();
        parentObject = data.getInt();
        associationType = data.getShort() & 0xFFFF;
        associationDesc = data.getInt();
        sequenceNumber = data.getInt();
        // The fixed-width fields before this one take 4+2+2+4+2+7*4+2+4+4 = 52 bytes, so the
        // filename starts 52 bytes past the starting position.
        filename = PacketUtil.readString(data);
        captureDate = PacketUtil.readString(data);
        modificationDate = PacketUtil.readString(data);
        keywords = PacketUtil.readString(data);
    }
}
