package net.zenvevik.suitandtie;

/**
 * Build constants. This source tree builds the free app (net.zenvevik.suitandtie.lite), so
 * IS_PAID is false.
 */
public final class BuildConfig {
    public static final boolean IS_PAID = false;
}
