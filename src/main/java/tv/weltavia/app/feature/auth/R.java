package tv.weltavia.app.feature.auth;

public final class R {
  private R() {}
}
