package com.syvitia.android.clashofmafias;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
