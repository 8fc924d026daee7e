package com.quarotor.branded;

/** Filled by Maven from the flavor property. */
public final class BuildConfig {
    public static final String FLAVOR = "${flavor}";
}
