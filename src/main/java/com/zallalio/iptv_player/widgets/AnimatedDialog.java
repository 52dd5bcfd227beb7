/*
 * AnimatedDialog adds animations on both sides of the plain Dialog lifecycle. show first shows the
 * dialog, then starts one animation on the content view and one on its root. dismiss plays a 400
 * ms zoom-out on the content and a fade-out on the root at the same time, and the real close is
 * posted once the zoom ends. The dismissing flag stops repeated dismiss calls from starting a
 * second animation during that time, and show clears it again. showTitle needs a layout that holds
 * R.id.title, already set with setContentView.
 */
package com.zallalio.iptv_player.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.views.ZoomOutAnimator;

/**
 * Base of CustomDialog, SelectionPlayerDialog and TimeShiftDialog: a translucent dialog whose layout
 * holds R.id.contentDialog on R.id.dialog_rootView, shown and closed with the animations
 * SettingEPGDialog uses.
 */
abstract class AnimatedDialog extends Dialog {
    private static final String TAG = "AnimatedDialog";
    /**
     * This flag is true from the start of a closing animation until the next show; while it is
     * true, dismiss returns at once.
     */
    private boolean dismissing;

    AnimatedDialog(Context context) {
        super(context, R.style.ThemeTranslucent);
    }

    /** Shows the title in the layout's R.id.title; an empty title hides the title bar. */
    void showTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.title);
        // TextUtils.isEmpty treats both null and "" as empty; a non-empty title only sets the text
        // and leaves the view's visibility as the layout gives it.
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
        }
    }

    @Override
    public void show() {
        super.show();
        // The flag is cleared on each show, so a dialog that was closed with the animation can be
        // shown and closed again.
        dismissing = false;
        findViewById(R.id.contentDialog).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_main_show_amination));
        findViewById(R.id.dialog_rootView).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_root_show_amin));
    }

    /**
     * Closes after a 400 ms zoom-out; a second call while it runs does nothing.
     */
    @Override
    public void dismiss() {
        final View view = findViewById(R.id.contentDialog);
        // If no content view has been made yet, or the dialog is not on screen, it closes at once
        // with no animation.
        if (view == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (dismissing) return;
        dismissing = true;
        try {
            YoYo.with(new ZoomOutAnimator()).duration(400).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The close runs on a later pass of the view's message queue, after the
                    // animator's callback has returned.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // This qualified call goes straight to Dialog.dismiss; calling
                            // dismiss() here would find the flag already true and return, so the
                            // dialog would never close.
                            AnimatedDialog.super.dismiss();
                        }
                    });
                }
            }).playOn(view);
            YoYo.with(Techniques.FadeOut).duration(400).playOn(findViewById(R.id.dialog_rootView));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            super.dismiss();
        }
    }
}
