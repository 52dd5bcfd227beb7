package com.zallalio.iptv_player.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Base of the app's fragments: hands a channel list to the player and the cast service, and shows
 * or hides views with YoYo animations.
 */
public class BaseFragment extends Fragment {

    /**
     * Fades take 400 ms; the show and hide techniques take 600 ms.
     */
    private static final long FADE_MILLIS = 400;
    private static final long BUTTON_MILLIS = 600;

    /**
     * Stores the channel list and the chosen position where VideoActivity and CastService read
     * them (BaseActivity.setBundle).
     */
    public void setBundle(ArrayList<Channel> channels, int position) {
        ((BaseActivity) getActivity()).setBundle(channels, position);
    }

    /** Fades the view in; it becomes VISIBLE as the fade starts. */
    public void fadeIn(View view) {
        showButton(view, Techniques.FadeIn, FADE_MILLIS);
    }

    /** Fades the view out; it is GONE once the fade ends. */
    public void fadeOut(View view) {
        hideButton(view, Techniques.FadeOut, FADE_MILLIS);
    }

    /** Plays the given technique on the view, which is GONE once it ends. */
    public void hideButton(View view, Techniques technique) {
        hideButton(view, technique, BUTTON_MILLIS);
    }

    /** Plays the given technique on the view, which becomes VISIBLE as it starts. */
    public void showButton(View view, Techniques technique) {
        showButton(view, technique, BUTTON_MILLIS);
    }

    /**
     * The first visible adapter position of a list laid out by a LinearLayoutManager (a
     * GridLayoutManager is one too), or RecyclerView.NO_POSITION for any other layout.
     */
    public int findFirstVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so this one check covers grids; a
        // staggered grid, for one, gives NO_POSITION.
        if (manager instanceof LinearLayoutManager)
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        return RecyclerView.NO_POSITION;
    }

    private void showButton(final View view, Techniques technique, long duration) {
        YoYo.with(technique).duration(duration).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the animation starts so the whole entrance is seen.
                view.setVisibility(View.VISIBLE);
            }
        }).playOn(view);
    }

    private void hideButton(final View view, Techniques technique, long duration) {
        YoYo.with(technique).duration(duration).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE only at the end, so the view keeps its layout space while the exit
                // animation plays.
                view.setVisibility(View.GONE);
            }
        }).playOn(view);
    }
}
