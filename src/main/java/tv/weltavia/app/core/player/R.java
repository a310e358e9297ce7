package tv.weltavia.app.core.player;

public final class R {
  private R() {}
}
