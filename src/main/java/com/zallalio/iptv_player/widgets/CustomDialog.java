package com.zallalio.iptv_player.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.views.ButtonFlat;
import com.zallalio.iptv_player.views.ZoomOutAnimator;

/**
 * Dialog asking for a playlist's name and URL, with an accept button and an optional cancel
 * button; both run their listener and then close the dialog. Values set before the dialog is
 * shown are put into the fields when its views are made.
 */
public class CustomDialog extends Dialog {
    private static final String TAG = "CustomDialog";
    private Context context;
    private String title;
    private String name = "";
    private String url = "";
    private String cancelText;
    private View.OnClickListener acceptListener;
    private View.OnClickListener cancelListener;
    private View view;
    private View backView;
    private EditText nameEdit;
    private EditText urlEdit;
    private ButtonFlat cancelButton;
    private boolean dismissing;

    public CustomDialog(Context context, String title) {
        super(context, R.style.ThemeTranslucent);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        // An empty title hides the title bar.
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
        }

        nameEdit = (EditText) findViewById(R.id.name);
        urlEdit = (EditText) findViewById(R.id.url);
        nameEdit.setText(name);
        urlEdit.setText(url);

        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptListener != null) {
                    acceptListener.onClick(v);
                }
                dismiss();
            }
        });

        cancelButton = (ButtonFlat) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        showCancelButton();
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        this.acceptListener = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Shows a cancel button with the given text; it closes the dialog.
     */
    public void addCancelButton(String text) {
        this.cancelText = text;
        showCancelButton();
    }

    private void showCancelButton() {
        if (cancelButton != null && cancelText != null) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name as typed, without surrounding blanks.
     */
    public String getName() {
        return nameEdit != null ? nameEdit.getText().toString().trim() : name;
    }

    /**
     * The URL as typed, without surrounding blanks.
     */
    public String getUrl() {
        return urlEdit != null ? urlEdit.getText().toString().trim() : url;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
        if (nameEdit != null) {
            nameEdit.setText(this.name);
        }
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
        if (urlEdit != null) {
            urlEdit.setText(this.url);
        }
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
                            CustomDialog.super.dismiss();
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
}
