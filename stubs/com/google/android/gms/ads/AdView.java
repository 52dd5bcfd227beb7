/*
 * Stand-in for the Google Mobile Ads AdView (com.google.android.gms.ads): written for this
 * project, not the real SDK. It is a plain view that sits in a layout as a banner would and
 * draws a grey box labelled "Ad (stand-in)"; loadAd fetches no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** A banner-sized grey placeholder standing in for an ad banner. */
public class AdView extends View {

    /** Height of a standard phone banner, in dp, used when the layout does not fix one. */
    private static final int BANNER_HEIGHT_DP = 50;
    private static final String LABEL = "Ad (stand-in)";

    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The constructor the layout inflater calls. */
    public AdView(Context context, AttributeSet attrs) {
        // Unlike the SDK's AdView, this ignores the ads:adSize and ads:adUnitId attributes; a 50
        // dp banner is assumed.
        super(context, attrs);
        boxPaint.setColor(0xffbdbdbd);
        textPaint.setColor(0xff424242);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /** A stand-in banner fetches nothing. */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int banner = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                BANNER_HEIGHT_DP, getResources().getDisplayMetrics()));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(banner, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), boxPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(LABEL, getWidth() / 2f, baseline, textPaint);
    }
}
