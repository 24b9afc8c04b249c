/*
 * loadCallRecordsAmount asks AssistantApi for record statistics and posts a successful result,
 * which observers of getCallRecordsAmount receive.
 */
package com.zenvivo.tellus.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.net.assistant.ApiCallback
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.bean.mine.CallRecordsAmountBean
import org.json.JSONObject

/**
 * The Mine tab's call counts (this week and in all).
 */
class MineViewModel : ViewModel() {
    private val callRecordsAmount = MutableLiveData<CallRecordsAmountBean?>()

    /**
     * Exposed as read-only LiveData, so only this class can change the value.
     */
    fun getCallRecordsAmount(): LiveData<CallRecordsAmountBean?> = callRecordsAmount

    fun loadCallRecordsAmount() {
        AssistantApi.getRecordStatistics(object : ApiCallback<CallRecordsAmountBean>() {
            override fun onSuccess(json: JSONObject?, data: CallRecordsAmountBean?) {
                callRecordsAmount.postValue(data)
            }
        })
    }
}
