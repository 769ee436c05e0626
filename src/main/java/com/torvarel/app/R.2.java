package com.torvarel.app;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7F090001;
    }

    public static final class style {
        private style() {}
        public static int Theme_TorvaRel = 0x7F0A0014;
        public static int Theme_TorvaRel_Starting = 0x7F0A0015;
    }

    public static final class color {
        private color() {}
        public static int icon_bg = 0x7F020005;
        public static int ic_launcher_background = 0x7F020004;
        public static int splash_bg = 0x7F020008;
    }

    public static final class drawable {
        private drawable() {}
        public static int splash_full = 0x7F040016;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7F0C0000;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7F080000;
        public static int ic_launcher_foreground = 0x7F080001;
        public static int ic_launcher_monochrome = 0x7F080002;
        public static int ic_launcher_round = 0x7F080003;
    }
}
