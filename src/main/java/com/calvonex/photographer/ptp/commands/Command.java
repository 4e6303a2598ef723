package com.calvonex.photographer.ptp.commands;

import com.calvonex.photographer.ptp.Camera;
import com.calvonex.photographer.ptp.PtpAction;
import com.calvonex.photographer.ptp.PtpCamera;
import com.calvonex.photographer.ptp.PtpConstants;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One PTP operation over USB: it writes its command container, the IO runs it and hands back the
 * data phase and the response code.
 */
public abstract class Command implements PtpAction {

    protected final Camera camera;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int responseCode;

    public Command(Camera camera) {
        this.camera = camera;
    }

    public abstract void exec(PtpCamera.IO io);

    /** Writes the command container into b, from its position. */
    public abstract void encodeCommand(ByteBuffer b);

    /** Command container: u32 length, u16 type 1, u16 code, u32 transaction id, u32 parameters. */
    protected void encodeCommand(ByteBuffer b, int code, int... params) {
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(12 + 4 * params.length);
        b.putShort((short) PtpConstants.Type.Command);
        b.putShort((short) code);
        b.putInt(camera.nextTransactionId());
        for (int p : params) {
            b.putInt(p);
        }
    }

    public void receivedData(byte[] payload) {
        data.write(payload, 0, payload.length);
    }

    public void receivedResponse(int code) {
        responseCode = code;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The data phase, little-endian, at position 0 (empty when the operation had none). */
    public ByteBuffer getData() {
        return ByteBuffer.wrap(data.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
