package com.daimajia.androidviewhover;

public final class R {
    public static final class drawable {
    }

    public static final class string {
        public static final int app_name = 0x7F060021;
    }
}
