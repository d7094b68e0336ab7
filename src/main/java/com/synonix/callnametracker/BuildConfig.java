package com.synonix.callnametracker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
