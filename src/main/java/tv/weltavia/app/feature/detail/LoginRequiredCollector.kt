/*
 * Every Unit emitted on the login-required flow sends the user to the login page through the
 * navigator.
 */
package tv.weltavia.app.feature.detail

import kotlinx.coroutines.flow.FlowCollector
import tv.weltavia.app.core.navigation.AppNavigator

/** 评论需登录时跳登录页。 */
internal class LoginRequiredCollector(private val navigator: AppNavigator) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        navigator.requireLogin()
    }
}
