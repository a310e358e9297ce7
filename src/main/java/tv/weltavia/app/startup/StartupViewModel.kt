/*
 * Gates app entry on AppStartup: init starts one run, and retry reruns only from Error. Ready runs
 * each StartupExtension in ascending order, then publishes Ready; Failure publishes an Error
 * message and queues a bootstrap update overlay when AppUpdateManager decides one is due. The
 * state flow starts at Loading and is reset to Loading before every run.
 */
package tv.weltavia.app.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import javax.inject.Inject

import tv.weltavia.app.core.data.startup.AppStartup
import tv.weltavia.app.core.data.startup.StartupExtension
import tv.weltavia.app.core.model.UpdateDecision
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.feature.settings.ops.OpsOverlay
import tv.weltavia.app.feature.settings.ops.OpsOverlayCoordinator
import tv.weltavia.app.feature.settings.update.AppUpdateManager

/**
 * 触发并暴露启动流程状态。
 *
 * 结果出来后：成功进主页；失败给重试按钮——**不能进主页**。
 */
@HiltViewModel
class StartupViewModel
	@Inject
	constructor(
		private val startup: AppStartup,
		private val extensions: Set<@JvmSuppressWildcards StartupExtension>,
		private val updates: AppUpdateManager,
		private val overlays: OpsOverlayCoordinator,
	) : ViewModel() {
		sealed interface UiState {
			/** 正在跑启动流程。 */
			data object Loading : UiState

			/** 全部通过，放行进主页（[Ready] 触发导航）。 */
			data object Ready : UiState

			/** 启动失败：拦在错误页等重试。 */
			data class Error(
				val message: String,
			) : UiState
		}

		private val _state = MutableStateFlow<UiState>(UiState.Loading)
		val state: StateFlow<UiState> = _state.asStateFlow()

		init {
			run()
		}

		/** 错误页「重试」：仅在错误状态下重新跑一遍启动流程。 */
		fun retry() {
			// Ignored while Loading or Ready, so repeated taps cannot start a second concurrent
			// run.
			if (_state.value is UiState.Error) run()
		}

		/**
		 * 跑一次完整启动流程。
		 *
		 * - Ready：按 order 顺序触发 [StartupExtension] 后放行进主页；
		 * - Failure：拦错误页等重试，但**仍尝试从 bootstrap 补一道更新检查**。
		 */
		private fun run() {
			_state.value = UiState.Loading
			viewModelScope.launch {
				when (val result = startup.run()) {
					is AppStartup.Result.Ready -> {
						// 按 order 顺序触发；单个 extension 抛错不影响放行。
						extensions.sortedBy { it.order }.forEach {
							// runCatching also catches exceptions thrown by onReady, so one
							// failing extension neither stops later ones nor blocks Ready.
							runCatching { it.onReady(result.siteInfo) }
						}
						_state.value = UiState.Ready
					}
					is AppStartup.Result.Failure -> {
						_state.value = UiState.Error(describe(result.error))
						// Runs after Error is set, so the error page still shows when an update
						// overlay is queued.
						offerUpdateFromBootstrap()
					}
				}
			}
		}

		/**
		 * 启动失败时，从 bootstrap 再决策一次更新：强制或可选更新都入队更新浮层。
		 */
		private fun offerUpdateFromBootstrap() {
			when (val decision = updates.decideFromBootstrap()) {
				is UpdateDecision.Force -> overlays.enqueue(OpsOverlay.Update(decision.info, true))
				is UpdateDecision.Optional -> overlays.enqueue(OpsOverlay.Update(decision.info, false))
				UpdateDecision.None -> Unit
			}
		}

		// An ApiException puts its message inside the text; any other throwable gets a generic
		// network hint.
		private fun describe(e: Throwable): String =
			if (e is ApiException) {
				"服务暂时不可用（${e.message}）"
			} else {
				"网络连接失败，请检查网络后重试"
			}
	}
