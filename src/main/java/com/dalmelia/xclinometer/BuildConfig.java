package com.dalmelia.xclinometer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
