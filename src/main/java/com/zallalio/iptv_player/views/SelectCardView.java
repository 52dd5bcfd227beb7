/*
 * A CardView whose background follows its activated state: each time its drawable state changes it
 * repaints with the app's main background color while activated and with white otherwise.
 */
package com.zallalio.iptv_player.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.zallalio.iptv_player.R;

public class SelectCardView extends CardView {

    public SelectCardView(Context context) {
        super(context);
    }

    public SelectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The activated flag is part of the drawable state, so toggling setActivated reaches this
        // override and the color switches without any extra call.
        if (isActivated()) {
            setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.bg_main));
        }else {
            setCardBackgroundColor(ContextCompat.getColor(getContext(),android.R.color.white));
        }
    }
}
