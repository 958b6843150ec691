package com.brimelix.mobility;

/**
 * BuildConfig class is to store mode of build.
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
