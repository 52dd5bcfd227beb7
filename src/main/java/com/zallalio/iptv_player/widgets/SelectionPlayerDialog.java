package com.zallalio.iptv_player.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.InfoPlayer;
import com.zallalio.iptv_player.views.ZoomOutAnimator;

import java.util.ArrayList;

/**
 * Dialog listing the players of iptvApp.listPlayers with the current default checked. Picking one
 * stores its position as the default player, reports its name and closes the dialog.
 */
public class SelectionPlayerDialog extends Dialog {
    private static final String TAG = "SelectionPlayerDialog";
    private Context context;
    private View view;
    private View backView;
    private OnItemSelectedListener itemSelected;
    private boolean dismissing;

    public SelectionPlayerDialog(Context context) {
        super(context, R.style.ThemeTranslucent);
        this.context = context;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelected) {
        this.itemSelected = itemSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selection_player);
        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);

        final ArrayList<InfoPlayer> players = iptvApp.get().listPlayers;
        ArrayList<String> names = new ArrayList<>();
        for (InfoPlayer player : players) {
            names.add(player.getName());
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, names));
        // A stored position outside the list (a player since removed) marks nothing.
        int current = iptvApp.get().getPositionPlayer();
        if (current >= 0 && current < names.size()) {
            list.setItemChecked(current, true);
            list.setSelection(current);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                iptvApp.get().setPositionPlayer(position);
                if (itemSelected != null) {
                    itemSelected.onItemSelected(players.get(position).getName());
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
                            SelectionPlayerDialog.super.dismiss();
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

    public interface OnItemSelectedListener {
        void onItemSelected(String name);
    }
}
