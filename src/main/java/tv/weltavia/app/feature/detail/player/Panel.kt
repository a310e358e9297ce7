package tv.weltavia.app.feature.detail.player

/** 播放器面板类型：倍速/线路/选集/更多。 */
internal enum class Panel { None, Speed, Line, Episodes, More }
