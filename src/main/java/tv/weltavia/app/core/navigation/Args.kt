package tv.weltavia.app.core.navigation

/**
 * 路由参数名。
 *
 * 路径参数用 `{name}`，查询参数用 `?name={name}&...`。
 * 详见 [Routes]。
 */
object Args {
    const val ID = "id"      // 路径参数：id
    const val EPISODE = "episode"      // 查询参数：可选单集
    const val KEYWORD = "keyword"      // 查询参数：搜索关键词
    const val KIND = "kind"            // 查询参数：feedback 首开类型 request/feedback
    const val TARGET_TYPE = "targetType" // 查询参数：feedback 目标类型
    const val TARGET_ID = "targetId"   // 查询参数：feedback 目标 id
    const val ORDER = "order"          // 查询参数：列表排序
    const val TITLE = "title"          // 查询参数：前端标题
    const val PERSON_ID = "personId"   // 查询参数：演员/导演 id
    const val PERSON_NAME = "personName" // 查询参数：演员/导演名称
    const val PERSON_ROLE = "personRole" // 查询参数：演员关联角色名
    const val TYPE = "type"            // 路径参数：我的列表类型 history/love
    const val URL = "url"              // 查询参数：web 外链 url
    const val PLAY = "play"             // 查询参数：播放意图
}
