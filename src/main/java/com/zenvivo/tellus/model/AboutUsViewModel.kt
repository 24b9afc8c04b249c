/*
 * checkUpdate asks AssistantApi for update info and posts a successful result into updateData. The
 * page observes it through updateInfo or reads it once through latestUpdateData.
 */
package com.zenvivo.tellus.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.net.assistant.ApiCallback
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.bean.UpdateCheckData
import org.json.JSONObject

/**
 * The latest version's update info for the About page.
 */
class AboutUsViewModel : ViewModel() {
    private val updateData = MutableLiveData<UpdateCheckData?>()

    val updateInfo: LiveData<UpdateCheckData?> get() = updateData

    fun latestUpdateData(): UpdateCheckData? = updateData.value

    fun checkUpdate() {
        AssistantApi.getUpdateInfo(object : ApiCallback<UpdateCheckData>() {
            override fun onSuccess(json: JSONObject?, data: UpdateCheckData?) {
                // postValue may be called off the main thread; observers receive the value on the
                // main thread.
                updateData.postValue(data)
            }
        })
    }
}
