package tv.weltavia.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "tv.weltavia.app";
    public static final int VERSION_CODE = 10002;
    public static final String VERSION_NAME = "1.0.2";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "weltaviaProd";

    public static final String SITE_ID = "weltavia";
    public static final String APP_NAME = "剧海湾";
    public static final String BASE_URLS = "https://site.example";
    public static final String BOOTSTRAP_URLS = "https://bootstrap.example/weltavia/bootstrap.json";
    public static final String BOOTSTRAP_PUBKEYS = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEWSl1fnsG0SqSwu/rPV0ghIr+7wFgwlUOQTVbgb6qgS+Mmq2v70+DbdG4J5hqvn7CACb7f/VanquCyVOYTgHuZw==";
    public static final String ENV_NAME = "prod";
    public static final String MASTER_KEY = "YOUR_MASTER_KEY";

    public static final boolean ACCEPT_REMOTE_DOMAINS = true;

    public static final String FLAVOR_site = "weltavia";
    public static final String FLAVOR_env = "prod";
}
