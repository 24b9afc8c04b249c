package com.zenvivo.tellus.bean

/**
 * One feedback form, named for its scene ("Call Details", "My Page", ...): which parts it has,
 * which are required, their prompts and the tags offered per score.
 */
class FeedBackDTO(
    val feedbackName: String? = null,
    val scoreTip: String? = null,
    val secondaryTip: String? = null,
    val userMessageTip: String? = null,
    val secondaryLabel: List<String>? = null,
    val scoreEnable: Boolean? = null,
    val secondaryEnable: Boolean? = null,
    val userMessageEnable: Boolean? = null,
    val scoreRequired: Boolean? = null,
    val secondaryRequired: Boolean? = null,
    val userMessageRequired: Boolean? = null,
    val scoreConfig: List<ScoreConfig>? = null,
) {
    class ScoreConfig(val score: Int = 0, val label: List<String>? = null)
}
