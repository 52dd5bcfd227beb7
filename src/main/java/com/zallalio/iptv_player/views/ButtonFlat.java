/*
 * ButtonFlat sets every text button's look in code, in the constructor that layouts also call. It
 * makes the button clickable and writes its text centred, in capitals and in the primary colour,
 * with fixed padding.
 */
package com.zallalio.iptv_player.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.utils.Utils;

/**
 * Flat text button: no raised background, the text centred in capitals in the primary colour.
 */
public class ButtonFlat extends AppCompatTextView {

    public ButtonFlat(Context context) {
        // The single-argument constructor delegates, so buttons made in code get the same look.
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setAllCaps(true);
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(context, R.color.primary));
        // The padding is 16 dp on the sides and 8 dp above and below, turned into pixels for the
        // screen's density.
        int horizontal = Utils.dpToPx(16, getResources());
        int vertical = Utils.dpToPx(8, getResources());
        setPadding(horizontal, vertical, horizontal, vertical);
    }
}
