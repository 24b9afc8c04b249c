package com.zenvivo.tellus.view.activity.dialogue

import android.app.Activity
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.net.assistant.ApiCallback
import app.net.assistant.ApiListener
import app.net.assistant.AssistantApi
import audio.AudioPlayer
import com.zenvivo.tellus.bean.dialogue.DialogueDetailItemModel
import com.zenvivo.tellus.bean.dialogue.DialogueRecordItemModel
import io.aigaia.call.R
import org.json.JSONObject
import storage.SpHelper
import utils.AppUtils
import utils.ToastUtil

/**
 * A call record's detail: loads and marks it read, plays its recording, and sends the user's
 * changes (refuse, delete, line likes and custom replies). isChanged() tells the records list
 * that the read or refuse state moved.
 */
class DialogueDetailViewModel : ViewModel() {
    private val loadingData = MutableLiveData<Boolean>()
    private val titleData = MutableLiveData<String?>()
    private val ratingData = MutableLiveData<Int?>()
    private val playingData = MutableLiveData(false)
    private val progressData = MutableLiveData<Point>()
    private val recordData = MutableLiveData<DialogueRecordItemModel?>()
    private val replyStateData = MutableLiveData<DialogueDetailItemModel>()
    private var changed = false
    private var started = false
    private val handler = Handler(Looper.getMainLooper())
    private val progressTick = object : Runnable {
        override fun run() {
            progressData.value = Point(AudioPlayer.getDuration(), AudioPlayer.getPosition())
            if (AudioPlayer.isPlaying()) handler.postDelayed(this, PROGRESS_INTERVAL)
        }
    }

    fun getLoadingData(): LiveData<Boolean> = loadingData
    fun getTitleData(): LiveData<String?> = titleData
    fun getRatingData(): LiveData<Int?> = ratingData
    fun getPlayingData(): LiveData<Boolean> = playingData
    fun getProgressData(): LiveData<Point> = progressData
    fun getRecordData(): LiveData<DialogueRecordItemModel?> = recordData
    fun getReplyStateData(): LiveData<DialogueDetailItemModel> = replyStateData

    fun getRecord(): DialogueRecordItemModel? = recordData.value
    fun isChanged(): Boolean = changed
    fun isRead(): Boolean? = getRecord()?.isRead

    /**
     * A caller that is not in the contacts yet can be added.
     */
    fun canAddContact(): Boolean = getRecord()?.let { it.contactName.isNullOrEmpty() && !it.phone.isNullOrEmpty() } ?: false

    fun loadDetail(sessionCode: String?) {
        if (sessionCode == null) return
        AssistantApi.getRecordDetail(sessionCode, object : ApiCallback<DialogueRecordItemModel>() {
            override fun onStart() {
                loadingData.postValue(true)
            }

            override fun onSuccess(json: JSONObject?, data: DialogueRecordItemModel?) {
                loadingData.postValue(false)
                if (data == null) return
                titleData.postValue(if (data.contactName.isNullOrEmpty()) data.phone else data.contactName)
                ratingData.postValue(data.score)
                recordData.postValue(data)
                if (!data.isRead) markRead(data)
            }

            override fun onFailure(code: Int, msg: String?) {
                loadingData.postValue(false)
                msg?.let { ToastUtil.show(it) }
            }
        })
    }

    private fun markRead(record: DialogueRecordItemModel) {
        AssistantApi.readRecord(record.sessionCode, object : ApiListener {
            override fun onStart() {}

            override fun onSuccess(msg: String?, data: JSONObject?) {
                record.isRead = true
                changed = true
            }

            override fun onFailure(code: Int, msg: String?) {}
        })
    }

    fun togglePlay() {
        when {
            AudioPlayer.isPlaying() -> AudioPlayer.pause()
            started -> AudioPlayer.resume()
            else -> startPlay(0)
        }
        onPlayStateChanged()
    }

    fun playFrom(item: DialogueDetailItemModel) {
        startPlay((item.startTime ?: 0L).toInt())
        onPlayStateChanged()
    }

    private fun startPlay(startMs: Int) {
        val url = getRecord()?.recordUrl ?: return
        started = true
        AudioPlayer.setSpeed(SpHelper.getFloat(AppUtils.getContext(), "hc_sp_info", "audio_speed", 1f))
        AudioPlayer.play(url, startMs, { onPlayStateChanged() }) {
            started = false
            handler.post { onPlayStateChanged() }
        }
    }

    private fun onPlayStateChanged() {
        val playing = AudioPlayer.isPlaying()
        playingData.postValue(playing)
        handler.removeCallbacks(progressTick)
        if (playing) handler.post(progressTick)
    }

    /**
     * Records saved as a favourite are kept on this device.
     */
    fun toggleCollect(activity: Activity) {
        val record = getRecord() ?: return
        val key = "collect_" + record.sessionCode
        val collected = !SpHelper.getBoolean("hc_sp_info", key, false)
        SpHelper.putBoolean("hc_sp_info", key, collected)
        ToastUtil.show(activity.getString(if (collected) R.string.call_detail_collected else R.string.call_detail_uncollected))
    }

    /**
     * Stops or resumes the assistant answering this number (the refuse list).
     */
    fun handlePrimaryAction(activity: Activity) {
        val record = getRecord() ?: return
        val callback = object : ApiListener {
            override fun onStart() {}

            override fun onSuccess(msg: String?, data: JSONObject?) {
                record.isAssistantRefuse = !record.isAssistantRefuse
                changed = true
                recordData.postValue(record)
                ToastUtil.show(activity.getString(R.string.mine_save_success))
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { ToastUtil.show(it) }
            }
        }
        if (record.isAssistantRefuse) {
            AssistantApi.deleteRefuseNumber(record.phone, callback)
        } else {
            AssistantApi.addRefuseNumber(record.phone, record.contactName, callback)
        }
    }

    /**
     * Deletes the record and closes the page.
     */
    fun handleSecondaryAction(activity: Activity) {
        val record = getRecord() ?: return
        AssistantApi.deleteRecord(record.sessionCode, object : ApiListener {
            override fun onStart() {}

            override fun onSuccess(msg: String?, data: JSONObject?) {
                // A deleted record is no longer a changed one: the list reloads without it.
                changed = false
                activity.runOnUiThread { activity.finish() }
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { ToastUtil.show(it) }
            }
        })
    }

    /**
     * The feedback dialog sends the rating itself; this shows it.
     */
    fun submitRating(rating: Int?) {
        if (rating != null) ratingData.value = rating
    }

    fun submitCustomReply(position: Int, reply: String?) {
        val record = getRecord() ?: return
        val item = record.dialogueList?.getOrNull(position) ?: return
        if (reply.isNullOrEmpty()) return
        AssistantApi.submitCustomAnswer(reply, record.sessionCode, item.dialogueNo, object : ApiListener {
            override fun onStart() {}

            override fun onSuccess(msg: String?, data: JSONObject?) {
                ToastUtil.show(AppUtils.getContext().getString(R.string.mine_save_success))
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { ToastUtil.show(it) }
            }
        })
    }

    /**
     * Sends a like (1) or dislike (0) for a line and redraws it once saved.
     */
    fun updateReplyState(index: Int, rating: Int, item: DialogueDetailItemModel) {
        AssistantApi.submitDialogueLike(getRecord()?.sessionCode, item.dialogueNo, rating, object : ApiListener {
            override fun onStart() {}

            override fun onSuccess(msg: String?, data: JSONObject?) {
                item.likeFlag = rating
                replyStateData.postValue(item)
            }

            override fun onFailure(code: Int, msg: String?) {
                msg?.let { ToastUtil.show(it) }
            }
        })
    }

    fun onPageStart() {}

    /**
     * Playback pauses while the page is hidden.
     */
    fun onPageStop() {
        if (AudioPlayer.isPlaying()) {
            AudioPlayer.pause()
            onPlayStateChanged()
        }
    }

    override fun onCleared() {
        handler.removeCallbacks(progressTick)
        if (started) AudioPlayer.stop()
    }

    companion object {
        private const val PROGRESS_INTERVAL = 200L
    }
}
