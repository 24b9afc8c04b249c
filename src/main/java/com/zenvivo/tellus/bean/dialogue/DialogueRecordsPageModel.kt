package com.zenvivo.tellus.bean.dialogue

/**
 * A page of call records, the number of all records, and whether call forwarding still needs
 * setting up (isShowGuide).
 */
class DialogueRecordsPageModel(
    val list: List<DialogueRecordItemModel> = emptyList(),
    val totalCount: Int = 0,
    val isShowGuide: Boolean = false,
)
