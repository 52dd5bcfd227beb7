/*
 * Shows one channel's programme list in a ListView and scrolls to a chosen programme. Both come
 * from the fragment arguments: "program" holds the list and "select" holds the Calendar start time
 * to jump to. Without arguments, the view stays empty.
 */
package com.zallalio.iptv_player.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.adapters.EPGAdapter;
import com.zallalio.xmltv.XmlTvParser;

import java.util.ArrayList;
import java.util.Calendar;

public class TvItem extends Fragment {

    private ListView listView;
    private Context ctx;
    private ArrayList<XmlTvParser.XmlTvProgram> list;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tv_item, null);
        ctx = rootView.getContext();
        list = null;
        listView = (ListView) rootView.findViewById(R.id.listView);

        final Bundle b = this.getArguments();
        if (b != null) {
            final int finalSelect;
            int select = -1;
            list = (ArrayList<XmlTvParser.XmlTvProgram>) b.getSerializable("program");
            // Finds the programme whose startTime equals "select". The loop does not break, so
            // when several match, the last one is used; with no match, select stays -1.
            for (int i = 0; i < list.size(); i++) {
                if (((Calendar) b.getSerializable("select")).equals(list.get(i).startTime))
                    select = i;
            }
            finalSelect = select;

            if (list != null)
                listView.setAdapter(new EPGAdapter(ctx, R.layout.item_program, list));

            // Scroll to the selected program once the list has been laid out
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A value of -1 means nothing matched, so the list is left at its top.
                    if (finalSelect >= 0)
                        listView.setSelection(finalSelect);
                }
            }, 10);
        }

        return rootView;
    }
}
