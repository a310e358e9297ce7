package tv.weltavia.app.core.data;

public final class R {
    private R() {}
}
