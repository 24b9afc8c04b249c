package com.zenvivo.tellus.bean.mine

/**
 * How many calls the assistant answered this week and in all.
 */
class CallRecordsAmountBean(val currentWeekRecordCount: Int = 0, val totalRecordCount: Int = 0)
