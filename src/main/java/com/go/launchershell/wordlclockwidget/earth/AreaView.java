/*
 * A linear GL layout that shows one area's name in a left-aligned text view and its time in a
 * right-aligned one. Both views are looked up once inflation finishes, so setAreaInfo may only be
 * called after onFinishInflate has run.
 */
package com.go.launchershell.wordlclockwidget.earth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.elrilia.nextlauncher.widget.worldclockwidget.R;
import com.jiubang.gl.graphics.GLCanvas;
import com.jiubang.gl.view.GLLinearLayout;
import com.jiubang.gl.widget.GLTextViewWrapper;

public class AreaView extends GLLinearLayout {
    GLTextViewWrapper areaName;
    GLTextViewWrapper areaTime;

    public AreaView(Context context) {
        super(context);
    }

    public AreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Until this runs, both text fields are null and setAreaInfo would throw a
        // NullPointerException.
        this.bindViews();
    }

    public void setAreaInfo(String name, String time) {
        this.areaName.setText(name);
        this.areaTime.setText(time);
    }

    private void bindViews() {
        // If either id is missing from the inflated children, findViewById returns null and the
        // setGravity calls below throw.
        this.areaName = (GLTextViewWrapper)this.findViewById(R.id.areaName);
        this.areaTime = (GLTextViewWrapper)this.findViewById(R.id.areaTime);
        this.areaName.setGravity(Gravity.LEFT);
        this.areaTime.setGravity(Gravity.RIGHT);
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }
}
