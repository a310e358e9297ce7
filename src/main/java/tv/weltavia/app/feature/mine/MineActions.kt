/*
 * Holds screen callbacks, each defaulting to a no-op lambda.
 */
package tv.weltavia.app.feature.mine

class MineActions(
    val login: () -> Unit = {},
    val open: (String) -> Unit = {},
    val openLink: (String) -> Unit = {},
    val logout: () -> Unit = {},
    val credential: () -> Unit = {},
)
