package com.zallalio.iptv_player.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.utils.Utils;

/**
 * Flat text button: no raised background, the text in the primary colour, a touch ripple from
 * the theme. Values given in the layout (text colour, gravity, padding, background) win over
 * these defaults.
 */
public class ButtonFlat extends AppCompatTextView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setClickable(true);
        setFocusable(true);
        if (getBackground() == null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    new int[]{R.attr.selectableItemBackground});
            try {
                setBackgroundResource(a.getResourceId(0, 0));
            } finally {
                a.recycle();
            }
        }
        if (!hasAttribute(attrs, "textColor")) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
        }
        if (!hasAttribute(attrs, "gravity")) {
            setGravity(Gravity.CENTER);
        }
        if (!hasAttribute(attrs, "textAllCaps")) {
            setAllCaps(true);
        }
        if (getPaddingLeft() == 0 && getPaddingTop() == 0
                && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int horizontal = Utils.dpToPx(16, getResources());
            int vertical = Utils.dpToPx(8, getResources());
            setPadding(horizontal, vertical, horizontal, vertical);
        }
    }

    private static boolean hasAttribute(AttributeSet attrs, String name) {
        return attrs != null && attrs.getAttributeValue(ANDROID_NS, name) != null;
    }
}
