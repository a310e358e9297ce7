package tv.weltavia.app.core.common;

public final class R {
    private R() {}
}
