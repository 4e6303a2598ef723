package com.calvonex.photographer.ptp.model;

/** One live-view frame; only passed around as a type. */
public class LiveViewData {
}
