/*
 * Shows a dialog for choosing the guide's time shift. It holds a NumberPicker over the entries of
 * R.array.time_shift, starting at the position passed in. Accept hands the picked index to the
 * optional OnCheckListener and then closes the dialog. Cancel only closes it. The listener has to
 * be set before Accept is pressed, because the click reads the field at that moment.
 */
package com.zallalio.iptv_player.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.utils.Utils;

/**
 * Dialog choosing the guide's time shift: a picker over R.array.time_shift starting at the given
 * position. Accept reports the picked position and closes the dialog.
 */
public class TimeShiftDialog extends AnimatedDialog {
    /**
     * Kept for the resource and colour lookups in onCreate, which runs after the constructor.
     */
    private Context context;
    private String title;
    /**
     * Index into R.array.time_shift; it may be out of range, because onCreate clamps it.
     */
    private int position;
    private OnCheckListener checkListener;

    public TimeShiftDialog(Context context, String title, int position) {
        super(context);
        this.context = context;
        this.title = title;
        this.position = position;
    }

    public void setOnAcceptButtonClickListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_shift);

        showTitle(title);

        String[] values = context.getResources().getStringArray(R.array.time_shift);
        final NumberPicker picker = (NumberPicker) findViewById(R.id.picker);
        picker.setMinValue(0);
        // The picker's range is exactly the array's indices, which setDisplayedValues needs so
        // that every value has a label.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // With wrapping off, scrolling past the last entry does not jump back to the first.
        picker.setWrapSelectorWheel(false);
        // The hours are picked by scrolling only, without the keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Clamped into the array, so a stale index still selects something; with 5 entries, 9
        // gives 4 and -1 gives 0.
        picker.setValue(Math.max(0, Math.min(values.length - 1, position)));
        Utils.setDividerColor(picker, ContextCompat.getColor(context, R.color.primary));

        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, Accept just closes the dialog like
                // Cancel.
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

    /**
     * Receives the picked index into R.array.time_shift, not the displayed text.
     */
    public interface OnCheckListener {
        void onCheck(int position);
    }
}
