/*
 * Shows a popup whose minus and plus controls step a playback speed between 1.0 and 2.0 in steps
 * of 0.1. Each accepted step refreshes the buttons, stores the formatted speed in SpeedSettings,
 * saves the raw float under audio_speed and notifies the listener. Bounds are checked on
 * Math.round(speed * 10), so float drift from repeated 0.1 steps does not skew the comparisons.
 * Two runnables on the main handler can repeat a step every 300 ms while running is set.
 */
package ui.speed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import app.common.ResourceUtils
import app.settings.SpeedSettings
import com.zenvivo.tellus.widget.HCTextView
import io.aigaia.call.R
import storage.SpHelper
import java.util.Locale

/**
 * 更改播放音频速度
 */
class SpeedChangePopup(private val context: Context,private var speed: Float) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both repeating runnables check this flag, and once it is false they stop rescheduling.
     */
    private var running = false
    private var speedChangeListener:((Float)->Unit)? = null

    private val decreaseRunnable: Runnable = object : Runnable {
        override fun run() {
            if (running) {
                decreaseSpeed()
                // Passing this reposts the same runnable, so steps continue until running turns
                // false.
                handler.postDelayed(this, 300)
            }
        }
    }

    private val increaseRunnable: Runnable = object : Runnable {
        override fun run() {
            if (running) {
                increaseSpeed()
                handler.postDelayed(this, 300)
            }
        }
    }

    private val contentView = LayoutInflater.from(context).inflate(R.layout.speed_change_layout, null, false)
    private val popupWindow = PopupWindow(contentView, context.resources.getDimensionPixelOffset(R.dimen.dp_239), context.resources.getDimensionPixelOffset(R.dimen.dp_76))

    /**
     * Being focusable and outside-touchable lets a tap outside the popup close it, and turning off
     * clipping lets the offset window extend past the screen edge.
     */
    init {
        popupWindow.setBackgroundDrawable(ResourceUtils.getDrawable(R.color.transparent))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.isClippingEnabled = false
    }

    @SuppressLint("SetTextI18n")
    private fun refreshButtons() {
        val text = contentView.findViewById<HCTextView>(R.id.speed_text)
        text.setText("${formatSpeed(speed)}x")
        if (Math.round(speed * 10) >= 20) {
            val view = contentView.findViewById<View>(R.id.speed_change_plus)
            view.isClickable = false
            view.alpha = 0.25f
        }
        if (Math.round(speed * 10) <= 10) {
            val view = contentView.findViewById<View>(R.id.speed_change_minus)
            view.isClickable = false
            view.alpha = 0.25f
        }
        val round = Math.round(speed * 10)
        if (11 <= round && round < 20) {
            val minusView = contentView.findViewById<View>(R.id.speed_change_minus)
            minusView.isClickable = true
            minusView.alpha = 1.0f
            val plusView = contentView.findViewById<View>(R.id.speed_change_plus)
            plusView.isClickable = true
            plusView.alpha = 1.0f
        }
    }

    /**
     * A step below 1.0 resets speed to 1.0 and returns before anything is saved or notified. For
     * example, 1.0 - 0.1 = 0.9 rounds to 9, which is below 10.
     */
    private fun decreaseSpeed(){
        speed -= 0.1f
        if (Math.round( speed * 10) < 10) {
            speed = 1.0f
            return
        }
        refreshButtons()
        SpeedSettings.setSpeed(formatSpeed(speed).toFloat())
        speedChangeListener?.invoke(speed)
        SpHelper.putFloat("hc_sp_info", "audio_speed", speed)
    }

    private fun increaseSpeed(){
        speed += 0.1f
        if (Math.round(speed * 10) > 20) {
            speed = 2.0f
            return
        }
        refreshButtons()
        SpeedSettings.setSpeed(formatSpeed(speed).toFloat())
        SpHelper.putFloat("hc_sp_info", "audio_speed", speed)
        speedChangeListener?.invoke(speed)

    }

    @SuppressLint(
        "UseCompatLoadingForDrawables", "SetTextI18n",
        "ClickableViewAccessibility"
    )
    /**
     * Also stores the callback so the repeating runnables notify it. The click handlers repeat the
     * step logic of decreaseSpeed and increaseSpeed.
     */
    fun show(view:ImageView,speedChange:(Float)->Unit) {
        speedChangeListener = speedChange
        refreshButtons()
        contentView.findViewById<View>(R.id.speed_change_minus).setOnClickListener {
            speed -= 0.1f
            if (Math.round( speed * 10) < 10) {
                speed = 1.0f
                return@setOnClickListener
            }
            refreshButtons()
            SpeedSettings.setSpeed(formatSpeed(speed).toFloat())
            speedChange(speed)
            SpHelper.putFloat("hc_sp_info", "audio_speed", speed)
        }

        contentView.findViewById<View>(R.id.speed_change_plus).setOnClickListener {
            speed += 0.1f
            if (Math.round(speed * 10) > 20) {
                speed = 2.0f
                return@setOnClickListener
            }
            refreshButtons()
            SpeedSettings.setSpeed(formatSpeed(speed).toFloat())
            SpHelper.putFloat("hc_sp_info", "audio_speed", speed)
            speedChange(speed)
        }

        // The negative offsets shift the popup left of the anchor and upward, so it appears above
        // the anchor.
        popupWindow.showAsDropDown(view,
            -context.resources.getDimensionPixelOffset(R.dimen.dp_20),
            -context.resources.getDimensionPixelOffset(R.dimen.dp_145),Gravity.TOP or Gravity.CENTER_HORIZONTAL)

    }
        fun dismiss(){
            popupWindow.dismiss()
        }

    /**
     * For example, 1.3000001 formats to 1.3, so SpeedSettings gets a one-decimal value while the
     * listener and SpHelper get the raw float.
     */
    fun formatSpeed(speed:Float):String{
        // Fixed locale so the result can be parsed back with toFloat()
        return String.format(Locale.US, "%.1f",speed)
    }

}
