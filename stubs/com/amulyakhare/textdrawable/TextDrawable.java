/*
 * Stand-in for the TextDrawable library (com.amulyakhare.textdrawable): a small replacement
 * written for this project, not the real library. It draws one text (a letter) centred on a
 * coloured rectangle or circle, with only the builder chain the app calls:
 * TextDrawable.builder().rect() / .round(), then IBuilder.build(text, color).
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A drawable showing a short text in white, centred on a filled rectangle or circle. It has no
 * intrinsic size, so it fills whatever bounds the view gives it; the text height follows the
 * shape's shorter side.
 */
public class TextDrawable extends Drawable {

    /** Share of the shape's shorter side used for the text height. */
    private static final float TEXT_SCALE = 0.5f;

    private final String text;
    private final boolean round;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    private TextDrawable(String text, int color, boolean round) {
        this.text = text == null ? "" : text;
        this.round = round;
        shapePaint.setColor(color);
        shapePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xffffffff);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Starts a builder; pick the shape with rect() or round(). */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        int side = Math.min(b.width(), b.height());
        if (round) {
            canvas.drawCircle(cx, cy, side / 2f, shapePaint);
        } else {
            canvas.drawRect(b, shapePaint);
        }
        if (text.isEmpty()) {
            return;
        }
        textPaint.setTextSize(side * TEXT_SCALE);
        // Centre the glyphs themselves: the baseline sits below the centre by half the ink height.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float baseline = cy - textBounds.exactCenterY();
        canvas.drawText(text, cx, baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // A circle leaves its corners clear; a fully opaque rectangle covers its bounds.
        if (round || shapePaint.getAlpha() < 255) {
            return PixelFormat.TRANSLUCENT;
        }
        return PixelFormat.OPAQUE;
    }

    /** Builds text drawables of one shape. */
    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    /** Chooses the shape; the chosen builder can be kept and reused. */
    public static class Builder implements IBuilder {
        private boolean round;

        private Builder() {
        }

        /** Rectangle filling the bounds. */
        public IBuilder rect() {
            round = false;
            return this;
        }

        /** Circle centred in the bounds. */
        public IBuilder round() {
            round = true;
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color, round);
        }
    }
}
