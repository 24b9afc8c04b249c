/*
 * Draws the floating log panel and turns touches into drags, resizes, clears and deletion.
 * Construction inflates the layout, binds the child views and reads the screen size for the resize
 * limits; setWindowManagerParams must be called before any touch arrives, because moving and
 * resizing write into that params object. One onTouch serves the panel and its three controls: a
 * press records the raw start point, each move applies the offset from that point to the position
 * or width saved at the last release, and a short tap on delete or clear triggers that action.
 * Every geometry change goes to the listener, which applies it through the window manager.
 */
package com.zenvivo.tellus.core.burywindow;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.aigaia.call.R;

import adapter.LogAdapter;

import utils.AppUtils;

/**
 * 弹框窗口
 */
public class BuryPointWindow extends FrameLayout implements View.OnTouchListener {

    // 默认大小为宽度的一半
    private int minSize;
    // 最大宽度
    private int maxWidth;
    // 最大高度
    private int maxHeight;
    // 按下时的x坐标
    private float downRawX;
    // 按下时的y坐标
    private float downRawY;
    // 当前窗口x坐标
    private int windowX;
    // 当前窗口y坐标
    private int windowY;
    // 是否放大
    private boolean scaling;
    // 保存放大后的宽度
    private int savedWidth;
    // 布局参数
    private WindowManager.LayoutParams layoutParams;
    // listView
    private ListView listView;
    // adapter
    private LogAdapter adapter;
    // 删除
    private ImageView deleteView;
    // 放大
    private ImageView scaleView;
    // 清空
    private TextView clearView;
    // 监听回调
    private BuryPointListener listener;


    public BuryPointWindow(Context context) {
        this(context, null);
    }

    public BuryPointWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation comes first because bindViews looks up the inflated children, and
     * initSizeAndAdapter needs the listView that bindViews finds.
     */
    public BuryPointWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.zues_layout_bury_point_window, this);

        bindViews();
        initSizeAndAdapter();
    }

    private void initSizeAndAdapter() {
        int[] screen = AppUtils.getScreenSize(getContext());
        // maxWidth is the shorter screen side and maxHeight the longer, so a 1080 x 2340 screen
        // gives 1080 and 2340 and the width can range from 540 to 1080.
        maxWidth = Math.min(screen[0], screen[1]);
        maxHeight = Math.max(screen[0], screen[1]);
        minSize = maxWidth / 2;
        adapter = new LogAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        // 添加触控听
        setOnTouchListener(this);

        // 清空日志
        clearView = findViewById(R.id.tv_clear);
        clearView.setOnTouchListener(this);

        // 删除
        deleteView = findViewById(R.id.iv_delete);
        deleteView.setOnTouchListener(this);

        // 缩放
        scaleView = findViewById(R.id.iv_scale);
        scaleView.setOnTouchListener(this);

        // 设置内容
        listView = findViewById(R.id.lv_content);
        listView.setDividerHeight(0);
    }


    /**
     * 移动窗口
     *
     * @param xOffset 移动的x坐标偏移
     * @param yOffset 移动的y坐标偏移
     */
    private void moveWindow(int xOffset, int yOffset) {
        // Offsets are measured from the press point and added to the position saved at the last
        // release, then clamped so the panel stays on screen: with windowX 300, width 540,
        // maxWidth 1080 and xOffset 400, x would be 700 and is clamped to 540.
        layoutParams.x = windowX + xOffset;
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        } else if (layoutParams.x > maxWidth - layoutParams.width) {
            layoutParams.x = maxWidth - layoutParams.width;
        }

        layoutParams.y = windowY + yOffset;
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > maxHeight - layoutParams.height) {
            layoutParams.y = maxHeight - layoutParams.height;
        }
        listener.updateLayout(layoutParams);
    }

    /**
     * 窗口缩放
     *
     * @param xOffset x坐标偏移
     * @param yOffset y坐标偏移
     */
    private void resizeWindow(int xOffset, int yOffset) {
        // Uses the larger of the two drag offsets, so dragging right or down grows the panel; with
        // savedWidth 540 and offsets 120 and -30 the width becomes 660 and the height 462, always
        // 0.7 of the clamped width.
        int offset = Math.max(xOffset, yOffset);
        layoutParams.width = savedWidth + offset;

        if (layoutParams.width < minSize) {
            layoutParams.width = minSize;
        } else if (layoutParams.width > maxWidth) {
            layoutParams.width = maxWidth;
        }
        layoutParams.height = (int) (layoutParams.width * 0.7f);
        listener.updateLayout(layoutParams);
    }


    /**
     * 清空日志
     */
    private void clearLog() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
    }

    /**
     * 保存当前窗口的位置
     */
    private void saveWindowPosition(int x, int y) {
        windowX = x;
        windowY = y;
    }


    public void appendLog(SpannableString content) {
        // Null or empty text is dropped; otherwise the list scrolls to the newly added last row.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        adapter.append(content);
        listView.setSelection(adapter.getCount() - 1);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 保存按下是的坐标
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // 默认不是放大事件
                scaling = false;
                // 判断是否放大事件
                if (v.getId() == R.id.iv_scale) {
                    scaling = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算坐标偏移
                int xOffset = (int) (event.getRawX() - downRawX);
                int yOffset = (int) (event.getRawY() - downRawY);
                if (scaling) {
                    resizeWindow(xOffset, yOffset);
                } else {
                    moveWindow(xOffset, yOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
                scaling = false;
                // A release within 10 pixels of the press on each axis counts as a tap, and only
                // taps on delete or clear act; a real drag instead stores the new position and
                // width as the base for the next gesture.
                if (Math.abs(event.getRawX() - downRawX) < 10
                        && Math.abs(event.getRawY() - downRawY) < 10) {
                    if (v.getId() == R.id.iv_delete) {
                        // 删除
                        listener.onDelete();
                    } else if (v.getId() == R.id.tv_clear) {
                        // 清空
                        clearLog();
                        listener.onClear();
                    }
                } else {
                    // 保存当前窗口的坐标
                    saveWindowPosition(layoutParams.x, layoutParams.y);
                    // 保存当前窗口的大小
                    savedWidth = layoutParams.width;
                }
                break;
        }
        // Every event is consumed, so the child controls respond only through this handler.
        return true;
    }

    public void setWindowManagerParams(WindowManager.LayoutParams params) {
        // Saves the starting position and width. The window edits this same params object in place.
        this.layoutParams = params;
        // 保存当前窗口的坐标
        saveWindowPosition(layoutParams.x, layoutParams.y);
        // 保存当前窗口的大小
        savedWidth = layoutParams.width;
    }

    public void setBuryPointListener(BuryPointListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by BuryPointOverlayManager, which applies layout changes through the window
     * manager and removes the window on delete.
     */
    public interface BuryPointListener {
        void updateLayout(WindowManager.LayoutParams layoutParams);

        void onDelete();

        void onClear();

    }
}
