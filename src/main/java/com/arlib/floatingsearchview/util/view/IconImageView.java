package com.arlib.floatingsearchview.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * While locked, padding and scale changes are ignored, so the icon keeps its current look until
 * unlock is called.
 */
public class IconImageView extends ImageView {

    private boolean mIsLocked;

    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (mIsLocked) return;
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setScaleX(float scaleX) {
        if (mIsLocked) return;
        super.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        if (mIsLocked) return;
        super.setScaleY(scaleY);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Layout reads these params at any time, so they are returned locked or not.
        return super.getLayoutParams();
    }

    public void lock() {
        mIsLocked = true;
    }

    public void unlock() {
        mIsLocked = false;
    }
}
