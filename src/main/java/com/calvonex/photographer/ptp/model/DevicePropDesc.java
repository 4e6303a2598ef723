package com.calvonex.photographer.ptp.model;

/** PTP DevicePropDesc dataset; only passed around as a type. */
public class DevicePropDesc {
}
