package com.valtazo.TeaTime;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
