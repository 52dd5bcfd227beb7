/*
 * Provides a toolbar that switches between a title row with buttons (search, favorite, cast and
 * layout change) and a FloatingSearchView, and slides itself in and out of view. init inflates the
 * layout into this FrameLayout and reads cast and auto-fit state from iptvApp to choose icons. It
 * then routes each button and search event to a listener the caller may set. The last query text
 * is kept in a field so that focus changes can restore either the hint or the text. Clearing the
 * text or pressing the home action reports a clear instead of a text change. Opening search and
 * hideSearchView each chain two slide animations, so one panel leaves as the other enters.
 */
package com.zallalio.iptv_player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.nineoldandroids.animation.Animator;

/**
 * Every constructor calls init, so the child views exist however the toolbar is created.
 */
public class ToolbarSearch extends FrameLayout {

    private FloatingSearchView mSearchView;

    private OnQueryChangeListener mQueryListener;
    private OnClearQueryListener mClearQueryListener;
    private OnCastClickListener mCastClickListener;
    private View.OnClickListener mChangeViewChannels;
    private OnFavoriteClickListener favoriteClickListener;
    /**
     * Latest text reported by the search view; the empty string means no active search and brings
     * the hint back.
     */
    private String query = "";
    /**
     * Title row with the buttons; it is GONE while the search view is shown and VISIBLE otherwise.
     */
    private View mMain_view;
    private ImageButton mSearch;
    private ImageButton mFavorite;
    private ImageButton mCast;
    private ImageButton mChange;
    private TextView mTitle;

    /**
     * Local favorite toggle: each tap flips it, and setFavorite overwrites it without notifying
     * anyone.
     */
    private boolean isFavorite = false;
    /**
     * Set by hide and show before their animation starts, so isToolsVisible reports the target
     * state even while the slide is running.
     */
    private boolean isVisible = true;

    public ToolbarSearch(Context context) {
        super(context);
        init();
    }

    public ToolbarSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbarSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnFavoriteClickListener {
        void onClick(boolean flag);
    }

    public void setFavoriteClickListener(OnFavoriteClickListener listener) {
        this.favoriteClickListener = listener;
    }

    public interface OnClearQueryListener {
        void onClearQueryListener();
    }

    public interface OnCastClickListener {
        void onCastClickListener();
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        mQueryListener = listener;
    }

    public void setOnClearQueryListener(OnClearQueryListener listener) {
        mClearQueryListener = listener;
    }

    public void setCastClickListener(OnCastClickListener listener) {
        this.mCastClickListener = listener;
    }

    public void setChangeClickListener(View.OnClickListener listener) {
        this.mChangeViewChannels = listener;
    }

    /**
     * Updates the state and the icon only; unlike a tap, it does not call favoriteClickListener.
     */
    public void setFavorite(boolean flag) {
        this.isFavorite = flag;
        mFavorite.setImageResource(isFavorite ? R.drawable.ic_star_select : R.drawable.ic_star);
    }

    public void setCastConneted(boolean flag) {
        // The icon follows iptvApp's castRoute connection state at the time of the call.
        mCast.setImageResource(iptvApp.get().castRoute.isConnected() ?
                R.drawable.ic_android_cast_connected : R.drawable.ic_android_cast);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children to this FrameLayout,
        // which the findViewById calls below rely on.
        inflate(getContext(), R.layout.toolbar_search, this);

        mSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);
        mMain_view = findViewById(R.id.main_view);
        mSearch = (ImageButton) findViewById(R.id.search);
        mFavorite = (ImageButton) findViewById(R.id.favorite);
        mCast = (ImageButton) findViewById(R.id.cast);
        mChange = (ImageButton) findViewById(R.id.change);
        mTitle = (TextView) findViewById(R.id.title);

        // setQueryTextSize takes sp, so the pixel size from getDimensionPixelSize is converted
        // back to sp.
        mSearchView.setQueryTextSize(Math.round(getResources().getDimensionPixelSize(R.dimen.search_text)
                / getResources().getDisplayMetrics().scaledDensity));
        // Initial cast icon; it changes only when setCastConneted is called.
        mCast.setImageResource(iptvApp.get().castRoute.isConnected() ?
                R.drawable.ic_android_cast_connected : R.drawable.ic_android_cast);

        mCast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCastClickListener != null) {
                    mCastClickListener.onCastClickListener();
                }
            }
        });

        // Icon mirrors iptvApp's auto-fit flag: grid when true, line when false.
        mChange.setImageResource(iptvApp.get().isAutoFit() ? R.drawable.ic_grid : R.drawable.ic_line);
        mChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChangeViewChannels != null) {
                    mChangeViewChannels.onClick(view);
                }
                // Read again after the caller's listener, so the icon shows whatever auto-fit
                // state the listener left.
                mChange.setImageResource(iptvApp.get().isAutoFit() ? R.drawable.ic_grid : R.drawable.ic_line);
            }
        });

        mFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped before notifying, so the listener receives the new state; tapping twice
                // reports true and then false.
                isFavorite = !isFavorite;
                if (favoriteClickListener != null) {
                    favoriteClickListener.onClick(isFavorite);
                }
                mFavorite.setImageResource(isFavorite ? R.drawable.ic_star_select : R.drawable.ic_star);
            }
        });

        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                query = newQuery;
                // Only a change from non-empty to empty counts as a clear: "news" to "" calls the
                // clear listener, while "" to "a" and "" to "" go to the query listener.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    if (mClearQueryListener != null) {
                        mClearQueryListener.onClearQueryListener();
                    }
                } else {
                    if (mQueryListener != null) {
                        mQueryListener.onSearchTextChanged(oldQuery, newQuery);
                    }
                }
                if (query.equals("")) {
                    mSearchView.setSearchHint(getResources().getString(R.string.search_hint));
                }
            }
        });

        mSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the title row out to the left over 600 ms. When that starts, the search
                // view is made visible and slides in from the right at the same time.
                YoYo.with(Techniques.SlideOutLeft).duration(600).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        YoYo.with(Techniques.SlideInRight).duration(600).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                mSearchView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).playOn(mSearchView);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // GONE after the slide, so the title row stops taking space and touches
                        // once it is off screen.
                        mMain_view.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(mMain_view);
            }
        });

        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // On focus, the stored query is put back as editable text, or the hint is shown if
                // there is none.
                if (query.equals("")) {
                    mSearchView.setSearchHint(getResources().getString(R.string.search_hint));
                } else {
                    mSearchView.setSearchText(query);
                }
            }

            @Override
            public void onFocusCleared() {
                if (query.equals("")) {
                    mSearchView.setSearchHint(getResources().getString(R.string.search_hint));
                } else {
                    // When focus leaves, a non-empty query is shown as the hint, so the search
                    // stays visible without being editable text.
                    mSearchView.setSearchHint(query);
                }
            }
        });

        mSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                // The home action always resets the query and reports a clear, even when the query
                // was already empty.
                hideSearchView();
                query = "";
                mSearchView.setSearchHint(getResources().getString(R.string.search_hint));
                if (mClearQueryListener != null) {
                    mClearQueryListener.onClearQueryListener();
                }
            }
        });
    }

    private void hideSearchView() {
        // Reverses the opening: the title row becomes visible and slides in from the left while
        // the search view slides out right, becoming GONE when its slide ends.
        YoYo.with(Techniques.SlideInLeft).duration(600).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mMain_view.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.SlideOutRight).duration(600).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mSearchView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(mSearchView);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).playOn(mMain_view);
    }

    public boolean isToolsVisible() {
        return isVisible;
    }

    @Override
    public void clearFocus() {
        // Only the search bar's focus is cleared, and only if it holds focus; super.clearFocus is
        // not called.
        if (mSearchView.isSearchBarFocused()) {
            mSearchView.clearSearchFocus();
        }
    }

    public void hide() {
        // The flag flips immediately, and the toolbar slides up over 200 ms; show does the reverse
        // with a slide down.
        isVisible = false;
        YoYo.with(Techniques.SlideOutUp)
                .duration(200)
                .interpolate(new AccelerateDecelerateInterpolator())
                .playOn(this);
    }

    public void show() {
        isVisible = true;
        YoYo.with(Techniques.SlideInDown)
                .duration(200)
                .interpolate(new AccelerateDecelerateInterpolator())
                .playOn(this);
    }
}
