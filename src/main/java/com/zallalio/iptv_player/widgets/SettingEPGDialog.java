/*
 * Shows a title-less translucent dialog that lists program choices and has a time-shift row, and
 * reports the user's choice to whichever listeners the caller has set. The constructor only stores
 * the context, the items and the preselected index. onCreate inflates the layout, builds the
 * adapter from those values and wires the tap, long-press and time-shift handlers. The time-shift
 * handler opens TimeShiftDialog and saves the accepted position on the shared iptvApp object
 * before notifying. show and dismiss are overridden to animate the content panel and the backdrop,
 * and the real Dialog dismiss runs only after the zoom-out animation ends.
 */
package com.zallalio.iptv_player.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.adapters.SelectTVprogramAdapter;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.iptv_player.views.ZoomOutAnimator;
import com.nineoldandroids.animation.Animator;

public class SettingEPGDialog extends Dialog {
    /**
     * Log tag used only when the dismiss animation throws.
     */
    private final static String TAG = "SelectionDialog";
    private ListView list;
    private String[] listItems;
    /**
     * Content panel: its bounds decide what counts as an outside touch, and it carries the show
     * and zoom-out animations.
     */
    private View view;
    /**
     * Root view filling the window, so it receives touches that fall outside the content panel.
     */
    private View backView;
    private Context context;
    /**
     * Given to the adapter once in onCreate; a click overwrites it just before the dialog closes.
     */
    private int selected_item;
    private OnItemSelectedListener itemSelected;
    private OnLongItemSelectedListener longItemSelected;
    private OnChangeTimeShiftListener itemTimeShift;

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelected) {
        this.itemSelected = itemSelected;
    }
    public void setOnLongItemSelectedListener(OnLongItemSelectedListener itemSelected) {
        this.longItemSelected = itemSelected;
    }
    public void setOnChangeTimeShiftListener(OnChangeTimeShiftListener itemTimeShift) {
        this.itemTimeShift = itemTimeShift;
    }


    public SettingEPGDialog(Context context, String[] listItems, int selected_item) {
        super(context, R.style.ThemeTranslucent);
        this.context = context;
        this.listItems = listItems;
        this.selected_item = selected_item;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_epg);

        // These lookups only work after setContentView has inflated the layout.
        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);

        // dismiss when touching outside the content area
        backView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch with the panel's edges in parent coordinates: with the panel
                // at x 40..680, a touch at x=20 dismisses. Returning false lets the event keep
                // propagating.
                if (event.getX() < view.getLeft() ||
                        event.getX() > view.getRight() ||
                        event.getY() > view.getBottom() ||
                        event.getY() < view.getTop()) {
                    dismiss();
                }
                return false;
            }
        });

        SelectTVprogramAdapter adapter = new SelectTVprogramAdapter(context, listItems, selected_item);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected_item = position;
                list.invalidate();
                if (itemSelected != null){
                    itemSelected.onItemSelected(position);
                }
                dismiss();
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no long-press listener the dialog stays open and a normal click follows;
                // a handled long press is consumed.
                if (longItemSelected != null){
                    longItemSelected.onLongItemSelected(i);
                    dismiss();
                }
                return longItemSelected != null;
            }
        });

        TextView time_shift = (TextView) findViewById(R.id.timeShiftText);
        // Label text is built from the app-wide time-shift position, formatted by Utils.
        time_shift.setText(Utils.timeShiftPosition(context, iptvApp.get().getPositionTimeShift()));

        findViewById(R.id.timeShift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeShiftDialog timeShiftDialog = new TimeShiftDialog(context,
                        context.getString(R.string.time_shift), iptvApp.get().getPositionTimeShift());
                timeShiftDialog.setOnAcceptButtonClickListener(new TimeShiftDialog.OnCheckListener() {
                    @Override
                    public void onCheck(int position) {
                        // The value is stored before the listener runs, so a listener that reads
                        // iptvApp sees the new position.
                        iptvApp.get().setPositionTimeShift(position);
                        if (itemTimeShift != null){
                            itemTimeShift.onSelected();
                        }
                    }
                });
                // Clears the window background so only the layout's own drawing shows.
                timeShiftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                timeShiftDialog.show();
                // This dialog closes at once, but the accept callback can still reach
                // itemTimeShift through the captured dialog.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first show, so view and backView are only non-null after
        // that call.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_main_show_amination));
        backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin));
    }

    @Override
    public void dismiss() {
        try {
            // Both animations last 400 ms, so the backdrop fade and the panel zoom-out finish
            // together. If anything here throws, the error is only logged and Dialog's own dismiss
            // is never called.
            YoYo.with(new ZoomOutAnimator()).duration(400)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Posting runs the real dismiss on a later pass of the UI loop,
                            // outside the animator callback.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Calls Dialog.dismiss directly; calling this class's dismiss
                                    // would start the animation again.
                                    SettingEPGDialog.super.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(view);
            YoYo.with(Techniques.FadeOut).duration(400).playOn(backView);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Receives the tapped list position; the dialog closes after the call.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Receives the long-pressed position; with it set, a long press closes the dialog and no click
     * follows.
     */
    public interface OnLongItemSelectedListener {
        void onLongItemSelected(int position);
    }

    /**
     * Called after TimeShiftDialog is accepted and the new position is stored on iptvApp.
     */
    public interface OnChangeTimeShiftListener {
        void onSelected();
    }
}
