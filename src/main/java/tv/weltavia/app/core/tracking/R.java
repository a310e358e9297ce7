package tv.weltavia.app.core.tracking;

public final class R {
  private R() {}
}
