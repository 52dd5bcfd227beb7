package com.zallalio.iptv_player.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.views.ButtonFlat;

/**
 * Dialog asking for a playlist's name and URL, with an accept button and an optional cancel
 * button; both run their listener and then close the dialog. Values set before the dialog is
 * shown are put into the fields when its views are made.
 */
public class CustomDialog extends AnimatedDialog {
    private String title;
    private String name = "";
    private String url = "";
    private String cancelText;
    private View.OnClickListener acceptListener;
    private View.OnClickListener cancelListener;
    private EditText nameEdit;
    private EditText urlEdit;
    private ButtonFlat cancelButton;

    public CustomDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set; requesting a window feature after setContentView
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        showTitle(title);

        nameEdit = (EditText) findViewById(R.id.name);
        urlEdit = (EditText) findViewById(R.id.url);
        // Values given before the dialog was shown land in the fields here; later ones go straight
        // in through setName and setUrl.
        nameEdit.setText(name);
        urlEdit.setText(url);

        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptListener != null) {
                    acceptListener.onClick(v);
                }
                // The listener runs first, so it can still read getName and getUrl from the fields
                // before the dialog closes.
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
        // Applies a cancel text given before the views existed; without one the button keeps its
        // layout visibility.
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
        // Before onCreate the button is null; the text is kept and applied there.
        if (cancelButton != null && cancelText != null) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name as typed, without surrounding blanks.
     */
    public String getName() {
        // Before the views exist the stored value comes back as it was set, untrimmed.
        return nameEdit != null ? nameEdit.getText().toString().trim() : name;
    }

    /**
     * The URL as typed, without surrounding blanks.
     */
    public String getUrl() {
        return urlEdit != null ? urlEdit.getText().toString().trim() : url;
    }

    public void setName(String name) {
        // Null is stored as "", so getName never returns null before the dialog is shown.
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
}
