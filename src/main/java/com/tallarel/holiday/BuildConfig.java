package com.tallarel.holiday;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
