package tv.weltavia.app.core.catalog;

public final class R {
    private R() {}
}
