package tv.weltavia.app.core.designsystem;

public final class R {
  private R() {}
}
