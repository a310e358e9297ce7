package tv.weltavia.app.feature.library;

public final class R {
    private R() {}
}
