package com.cyvivik.feedget.customfont;

public final class R {

    public static final class attr {
        public static final int font = 2130772114;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034233;
        public static final int AppTheme = 2131034234;
    }

    public static final class styleable {
        public static final int CustomFont_font = 0;
        public static final int[] CustomFont = {2130772114};
    }
}
