package com.batch.android;

public final class R {
    public static final class style {
        public static final int com_batch_android_ActionActivityTheme = 0x7f0e0132;
        public static final int com_batch_android_AdActivityTheme = 0x7f0e0133;
        public static final int com_batch_android_MessagingActivityTheme = 0x7f0e0134;
    }
}
