package tv.weltavia.app.feature.home;

public final class R {
    private R() {}
}
