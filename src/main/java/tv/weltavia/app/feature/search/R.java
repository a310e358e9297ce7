package tv.weltavia.app.feature.search;

public final class R {
    private R() {
    }
}
