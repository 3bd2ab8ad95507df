package com.seldator.st_apartment;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
