package com.galnera.run;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent = 0x7f050000;
        public static final int colorPrimary = 0x7f050001;
        public static final int colorPrimaryDark = 0x7f050002;
    }
    public static final class drawable {
        public static final int icon = 0x7f020000;
    }
    public static final class id {
        public static final int closeBannerBtn = 0x7f070002;
        public static final int container = 0x7f070001;
        public static final int egretroot = 0x7f070000;
    }
    public static final class layout {
        public static final int webview_layout = 0x7f030000;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
    public static final class xml {
        public static final int file_paths = 0x7f040000;
    }
}
