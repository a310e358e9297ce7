package tv.weltavia.app;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f0800b0;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        private mipmap() {}
    }

    public static final class color {
        public static int site_background = 0x7f060059;
        public static int site_primary = 0x7f06005a;
        private color() {}
    }

    public static final class style {
        public static int Theme_WeltaVia = 0x7f11013b;
        public static int Theme_WeltaVia_Splash = 0x7f11013c;
        private style() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        private string() {}
    }
}
