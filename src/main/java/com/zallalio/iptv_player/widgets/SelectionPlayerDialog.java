/*
 * SelectionPlayerDialog builds its rows in onCreate from the shared iptvApp.listPlayers, in list
 * order, so row i is players.get(i). The stored default position is checked and scrolled into
 * view. A tap saves the new position in iptvApp, passes the player's name to the listener if one
 * is set, and then closes with AnimatedDialog's animation. Cancel closes the dialog and leaves the
 * stored default unchanged.
 */
package com.zallalio.iptv_player.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.InfoPlayer;

import java.util.ArrayList;

/**
 * Dialog listing the players of iptvApp.listPlayers with the current default checked. Picking one
 * stores its position as the default player, reports its name and closes the dialog.
 */
public class SelectionPlayerDialog extends AnimatedDialog {
    /**
     * This is the Context passed to the constructor, used to make the list's adapter.
     */
    private Context context;
    private OnItemSelectedListener itemSelected;

    public SelectionPlayerDialog(Context context) {
        super(context);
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

        // The click handler reads the picked name from this same list by position, which matches
        // the row because names were added in the same order.
        final ArrayList<InfoPlayer> players = iptvApp.get().listPlayers;
        ArrayList<String> names = new ArrayList<>();
        for (InfoPlayer player : players) {
            names.add(player.getName());
        }
        ListView list = (ListView) findViewById(R.id.list);
        // Single choice mode lets setItemChecked draw the radio mark on the current default and
        // moves the mark when another row is tapped.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, names));
        // A stored position outside the list (a player since removed) marks nothing.
        int current = iptvApp.get().getPositionPlayer();
        // With three players, a stored 3 or -1 fails this check and nothing is checked.
        if (current >= 0 && current < names.size()) {
            list.setItemChecked(current, true);
            list.setSelection(current);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position is saved before the listener runs, so a listener that reads
                // getPositionPlayer already sees the new default.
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

    /**
     * The listener gets the picked player's label, not its package name.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String name);
    }
}
