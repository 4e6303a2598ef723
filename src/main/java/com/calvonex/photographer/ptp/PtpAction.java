package com.calvonex.photographer.ptp;

/** Something queued for the camera; only passed around as a type. */
public interface PtpAction {
}
