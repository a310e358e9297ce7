/*
 * Constants that DetailFeatureEntry uses for the deep link and the qa argument.
 */
package tv.weltavia.app.feature.detail

/** 详情页深链，qa 为可选查询参数 */
const val DEEP_LINK = "bayapp://detail/{id}?episode={episode}&play={play}&qa={qa}"
/**
 * Must match the {qa} placeholder name in DEEP_LINK.
 */
const val QA_ARG = "qa"
