/*
 * Manages one floating overlay window that shows log lines on top of other apps. The process-wide
 * instance records in state whether the overlay is shown, builds the WindowManager, the
 * BuryPointWindow view and its layout params on the first show, and re-adds that same view on
 * later shows. The window reports drags, resizes and its delete button back through the listener
 * methods here, and addLog formats each line with a colored prefix by type and appends it only
 * while the overlay is shown.
 */
package com.zenvivo.tellus.core.burywindow;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.LinkedList;

import utils.AppUtils;

public final class BuryPointOverlayManager implements BuryPointWindow.BuryPointListener {

    /**
     * Volatile so the unlocked null check in getInstance never sees a partly constructed manager.
     */
    private volatile static BuryPointOverlayManager instance;

    //当前当悬浮窗状态：0 关闭，1 打开
    private int state;

    private LinkedList<String> logs;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private BuryPointWindow window;

    private BuryPointOverlayManager() {
        state = 0;
        logs = new LinkedList<>();
    }

    public static BuryPointOverlayManager getInstance() {
        if (instance == null) {
            synchronized (BuryPointOverlayManager.class) {
                if (instance == null) {
                    instance = new BuryPointOverlayManager();
                }
            }
        }
        return instance;
    }

    private void initLayoutParams(Context context) {
        int[] screen = AppUtils.getScreenSize(context);
        // Sized from the shorter screen side: a 1080 x 2340 screen gives width 1080, so the
        // overlay starts 540 wide and 378 tall.
        int width = Math.min(screen[0], screen[1]);
        int size = width / 2;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // TYPE_APPLICATION_OVERLAY is required for overlays from Android O; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so key input keeps going to the app underneath; not touch modal, so
        // touches outside the overlay pass through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.alpha = 0.8f;
        layoutParams.width = size;
        layoutParams.height = (int) (size * 0.7f);
    }


    @Override
    public void updateLayout(WindowManager.LayoutParams layoutParams) {
        // updateViewLayout only works while the view is attached, hence the check on state.
        if (state == 1) {
            windowManager.updateViewLayout(window, layoutParams);
        }
    }

    @Override
    public void onDelete() {
        // Resets state before removal, so a later show adds the same view again with its last
        // position and size.
        if (state == 1) {
            state = 0;
            windowManager.removeView(window);
        }
    }

    @Override
    public void onClear() {
    }

    /**
     * Only type 0 lines enter logs, capped at 20: adding a 21st drops the oldest. An unknown type
     * leaves the text null, which appendLog ignores as empty.
     */
    public void addLog(int type, String content) {
        if (state != 1) {
            return;
        }
        if (type == 0) {
            logs.addLast(content);
            if (logs.size() > 20) {
                //限制队列长度
                logs.removeFirst();
            }
        }
        SpannableString spannableString = null;
        switch (type) {
            case 0:
                spannableString = new SpannableString("APP：" + content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, spannableString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 1:
                spannableString = new SpannableString("H5：" + content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f9752b")), 0, spannableString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 2:
                spannableString = new SpannableString("渠：" + content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#d7d7d7")), 0, spannableString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 3:
                spannableString = new SpannableString("数据：" + content);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#d7d7d7")), 0, spannableString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
        }
        window.appendLog(spannableString);
    }

    public void show(Context context) {
        if (state == 1) {
            return;
        }
        state = 1;
        // The view, manager and params are built only on the first show and kept afterwards; using
        // the application context ties them to no single activity.
        if (windowManager == null) {
            context = context.getApplicationContext();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            window = new BuryPointWindow(context);
            initLayoutParams(context);
        }
        // The params go to the window after adding, and the window edits that same object in place
        // when it moves or resizes.
        windowManager.addView(window, layoutParams);
        window.setWindowManagerParams(layoutParams);
        window.setBuryPointListener(this);
    }

}
