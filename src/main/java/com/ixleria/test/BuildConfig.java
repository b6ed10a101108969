package com.ixleria.test;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
