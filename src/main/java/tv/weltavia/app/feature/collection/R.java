package tv.weltavia.app.feature.collection;

public final class R {
    private R() {}
}
