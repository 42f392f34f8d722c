package com.x9453.vpn.qcdn.gtb;

/** What Gradle would generate for this build; the code reads DEBUG only. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
