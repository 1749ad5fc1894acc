package com.alnoren.cantonewsreaderfree;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
