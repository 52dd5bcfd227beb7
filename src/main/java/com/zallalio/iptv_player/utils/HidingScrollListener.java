package com.zallalio.iptv_player.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;

import com.zallalio.iptv_player.R;

/**
 * Scroll listener that moves a toolbar with the list: the offset grows as the list scrolls down
 * and shrinks as it scrolls up, kept between 0 (toolbar shown) and the toolbar's height (toolbar
 * hidden). At the top of the list the toolbar is always shown.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private final int mToolbarHeight;
    private int mToolbarOffset = 0;

    public HidingScrollListener(Context context) {
        mToolbarHeight = getToolbarHeight(context);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int offset;
        // canScrollVertically(-1) is false when nothing lies above, whatever dy says.
        if (!recyclerView.canScrollVertically(-1)) {
            // At the top (also after the list was replaced or scrolled by code), show it fully.
            offset = 0;
        } else {
            // Clamped to 0 and the height: with a 56 px toolbar and offset 50, dy 20 gives 56,
            // then dy -70 gives 0.
            offset = Math.max(0, Math.min(mToolbarHeight, mToolbarOffset + dy));
        }
        // onMoved fires only on a change, so scrolling on at a limit sends no calls.
        if (offset != mToolbarOffset) {
            mToolbarOffset = offset;
            onMoved(mToolbarOffset);
        }
    }

    /**
     * The theme's action bar size, as the given context resolves it.
     */
    private static int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        try {
            // 0 when the theme defines no action bar size; the offset then always stays 0.
            return styledAttributes.getDimensionPixelSize(0, 0);
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading throws.
            styledAttributes.recycle();
        }
    }

    /**
     * Called with the new offset, from 0 to the toolbar's height, whenever it changes.
     */
    public abstract void onMoved(int distance);
}
