package tv.weltavia.app.core.navigation;

public final class R {
  private R() {}
}
