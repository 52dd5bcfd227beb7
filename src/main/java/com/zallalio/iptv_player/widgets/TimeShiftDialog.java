package com.zallalio.iptv_player.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.iptv_player.views.ZoomOutAnimator;

/**
 * Dialog choosing the guide's time shift: a picker over R.array.time_shift starting at the given
 * position. Accept reports the picked position and closes the dialog.
 */
public class TimeShiftDialog extends Dialog {
    private static final String TAG = "TimeShiftDialog";
    private Context context;
    private String title;
    private int position;
    private View view;
    private View backView;
    private OnCheckListener checkListener;
    private boolean dismissing;

    public TimeShiftDialog(Context context, String title, int position) {
        super(context, R.style.ThemeTranslucent);
        this.context = context;
        this.title = title;
        this.position = position;
    }

    public void setOnAcceptButtonClickListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_shift);
        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
        }

        String[] values = context.getResources().getStringArray(R.array.time_shift);
        final NumberPicker picker = (NumberPicker) findViewById(R.id.picker);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        // The hours are picked by scrolling only, without the keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setValue(Math.max(0, Math.min(values.length - 1, position)));
        Utils.setDividerColor(picker, ContextCompat.getColor(context, R.color.primary));

        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onCheck(picker.getValue());
                }
                dismiss();
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        dismissing = false;
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_main_show_amination));
        backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin));
    }

    /**
     * Closes after a 400 ms zoom-out; a second call while it runs does nothing.
     */
    @Override
    public void dismiss() {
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
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            TimeShiftDialog.super.dismiss();
                        }
                    });
                }
            }).playOn(view);
            YoYo.with(Techniques.FadeOut).duration(400).playOn(backView);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            super.dismiss();
        }
    }

    public interface OnCheckListener {
        void onCheck(int position);
    }
}
