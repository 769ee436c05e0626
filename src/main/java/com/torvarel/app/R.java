package com.torvarel.app;

/**
 * Resource IDs for the app's drawables, mipmaps, styles, strings, colors and XML files.
 */
public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int logo_icon             = 0x7f040009;
        public static int splash_full           = 0x7f040016;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher           = 0x7f080000;
        public static int ic_launcher_foreground= 0x7f080001;
        public static int ic_launcher_round     = 0x7f080003;
        public static int ic_launcher_monochrome= 0x7f080002;
    }

    public static final class style {
        private style() {}

        public static int Theme_TorvaRel         = 0x7f0a0014;
        public static int Theme_TorvaRel_Starting= 0x7f0a0015;
    }

    public static final class string {
        private string() {}

        public static int app_name              = 0x7f090001;
    }

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f020004;
        public static int icon_bg               = 0x7f020005;
        public static int splash_bg             = 0x7f020008;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths            = 0x7f0c0000;
    }
}
