package tv.weltavia.app.feature.detail;

public final class R {
    private R() {}
}
