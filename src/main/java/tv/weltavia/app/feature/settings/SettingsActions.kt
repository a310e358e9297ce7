package tv.weltavia.app.feature.settings

/** 设置页的操作回调，未提供的回调默认为空操作。 */
class SettingsActions(
    val back: () -> Unit = {},
    val skip: (Boolean) -> Unit = {},
    val speed: () -> Unit = {},
    val cellular: (Boolean) -> Unit = {},
    val danmaku: (Boolean) -> Unit = {},
    val clearCache: () -> Unit = {},
    val checkUpdate: () -> Unit = {},
    val address: () -> Unit = {},
    val share: () -> Unit = {},
    val openWeb: (String, String) -> Unit = { _, _ -> },
    val openLink: (String) -> Unit = {},
    val about: () -> Unit = {},
    val logout: () -> Unit = {},
)
