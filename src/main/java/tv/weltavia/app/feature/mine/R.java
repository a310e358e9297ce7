package tv.weltavia.app.feature.mine;

public final class R {
    public static final class string {
        public static int mine_logout_title = 0x7f10001d;
        public static int mine_logout_message = 0x7f10001e;
        public static int mine_logout_confirm = 0x7f10001f;
        public static int mine_logout_cancel = 0x7f100020;

        private string() {
        }
    }

    private R() {
    }
}
