package tv.weltavia.app.core.network;

public final class R {
  private R() {}
}
