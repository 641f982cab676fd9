package com.symbol.mxmf.csp.mx;

public final class BuildConfig{
    public static final boolean DEBUG = true;
}
