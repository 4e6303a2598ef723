package com.calvonex.photographer.ptp.commands;

import com.calvonex.photographer.ptp.Camera;
import com.calvonex.photographer.ptp.PtpCamera;

import java.nio.ByteBuffer;

/** A standard PTP operation given by its code and parameters, with an optional data-in phase. */
public class OperationCommand extends Command {

    private final int code;
    private final int[] params;

    public OperationCommand(Camera camera, int code, int... params) {
        super(camera);
        this.code = code;
        this.params = params;
    }

    @Override
    public void exec(PtpCamera.IO io) {
        io.handleCommand(this);
    }

    @Override
    public void encodeCommand(ByteBuffer b) {
        encodeCommand(b, code, params);
    }
}
