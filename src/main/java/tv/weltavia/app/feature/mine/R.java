package tv.weltavia.app.feature.mine;

public final class R {
    private R() {
    }
}
