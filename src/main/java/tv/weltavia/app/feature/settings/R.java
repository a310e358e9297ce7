package tv.weltavia.app.feature.settings;

public final class R {

    public static final class xml {
        public static int cb_update_paths = 2131951616;

        private xml() {
        }
    }

    private R() {
    }
}
