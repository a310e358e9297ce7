/*
 * Makes Dagger supply AndroidNetworkTypeChecker wherever a NetworkTypeChecker is injected.
 */
package tv.weltavia.app.feature.detail.data

import dagger.Binds
import dagger.Module

/** 绑定 [NetworkTypeChecker] → [AndroidNetworkTypeChecker]。 */
@Module
abstract class NetworkTypeModule {

    @Binds
    abstract fun checker(impl: AndroidNetworkTypeChecker): NetworkTypeChecker
}
