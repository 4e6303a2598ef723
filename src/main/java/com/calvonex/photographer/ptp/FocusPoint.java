package com.calvonex.photographer.ptp;

/** An autofocus point of the camera; only passed around as a type. */
public class FocusPoint {
}
