/*
 * GL linear layout that stacks an area label over a date label and places both children itself in
 * onLayout. The area label starts with the add-city prompt string.
 */
package com.go.launchershell.worldclockwidget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.widget.GLTextViewWrapper;
import com.elrilia.nextlauncher.widget.worldclockwidget.R;

/**
 * Shows the city name and the date.
 */
public class TimeZoneDateView extends GLLinearLayout {
    
    /**
     * When false, the area label gets the full height and the date label a zero-height box at the
     * bottom.
     */
    private boolean splitLayout = false;
    private int maxHeight = 20;
    GLTextViewWrapper areaView;
    GLTextViewWrapper dateView;

    public TimeZoneDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        areaView = (GLTextViewWrapper) findViewById(R.id.area);
        areaView.setText(mContext.getResources().getString(R.string.to_add_city));
        dateView = (GLTextViewWrapper) findViewById(R.id.date);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        int height = bottom - top;
        // In the split case, a height of 40 gives the area 0 to 20 and the date 20 to 40; an odd
        // height leaves the extra pixel to the date label.
        int titleHeight = height / 2;
        if (!splitLayout) {
            titleHeight = height;
        }
        areaView.layout(0, 0, width, titleHeight);
        dateView.layout(0, titleHeight, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

}
