/*
 * Shows the favorite channels stored through DBHelper.getFavorites() as a grid or a list, and lets
 * a long-pressed channel be deleted, opened in another video app or cast. The channel list is
 * loaded once in onCreateView and refilled in place on each resume, so the list object handed to
 * ChannelAdapter is never replaced. A long press stores the card and its position in view_selected
 * and select_position, and the three floating buttons then act on that position. Closing the menu
 * puts back the card color and the ad banner. EventBus events append a favorite or switch between
 * grid and list while the view exists.
 */
package com.zallalio.iptv_player.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zallalio.database.DBHelper;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.adapters.ChannelAdapter;
import com.zallalio.iptv_player.events.EventAddFavorite;
import com.zallalio.iptv_player.events.EventChangeListType;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.service.CastService;
import com.zallalio.iptv_player.ui.VideoActivity;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.iptv_player.widgets.CastDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as ChannelAdapter's listener, receiving taps through onChannel and long presses through
 * onLongChannel.
 */
public class FavoritePageFragment extends BaseFragment implements ChannelAdapter.Listener {

    private static final String TAG = "favoritePage";
    private ChannelAdapter channelAdapter;
    private RecyclerView recyclerView;
    private FloatingActionMenu menu;
    private FloatingActionButton fab1;
    private ArrayList<Channel> channels;
    /**
     * Card highlighted by the last long press; it stays null until the first one and is reset to
     * white when the menu closes or its item is deleted.
     */
    private CardView view_selected = null;
    /**
     * Adapter position from the last long press, 0 before any; fab1, fab2 and fab3 all act on this
     * index.
     */
    private int select_position;
    /**
     * Kept as a field so switching back to grid mode reuses it; onConfigurationChanged replaces it
     * with one that has the new column count.
     */
    private GridLayoutManager gridLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorites_page, null);

        // Paired with the unregister in onDestroyView, so event handlers run only while this view
        // and its list exist.
        EventBus.getDefault().register(this);

        recyclerView = view.findViewById(R.id.rv_items);
        menu = view.findViewById(R.id.menu);

        fab1 = view.findViewById(R.id.fab1);
        fab1.setLabelText(getString(R.string.delete_fav));
        fab1.setImageResource(R.drawable.ic_star);

        // This is the only place the list object is created; notifyData later clears and refills
        // this same list.
        channels = DBHelper.getFavorites().getList();
        initChannelList();

        menu.setClosedOnTouchOutside(true);

        menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Only the closing case matters: it brings back the ad banner hidden by
                // onLongChannel and clears the card highlight.
                if (!opened) {
                    iptvApp.get().mAdView.setVisibility(View.VISIBLE);

                    if (view_selected != null) {
                        view_selected.setCardBackgroundColor(Color.WHITE);
                    }

                    fadeOut(menu);
                }
            }
        });

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position can be past the end after an earlier delete. For example, with 3
                // items and position 2 deleted, the list has 2 items, so a second click with
                // position 2 does nothing.
                if (channels != null && channels.size() > 0 && select_position < channels.size()) {

                    // The database row is deleted by the channel URL, then the list entry at the
                    // same index is removed.
                    DBHelper.getFavorites().delete(channels.get(select_position).getUrl());

                    if (view_selected != null)
                        view_selected.setCardBackgroundColor(Color.WHITE);

                    channels.remove(select_position);

                    channelAdapter.notifyItemRemoved(select_position);
                    // Rebinding the rows after the removed one gives them their shifted positions,
                    // so later taps report the right index.
                    channelAdapter.notifyItemRangeChanged(select_position, channelAdapter.getItemCount());

                    // Closing runs the toggle listener above, which fades the menu out and brings
                    // back the ad banner.
                    menu.close(true);
                }
            }
        });

        FloatingActionButton fab2 = view.findViewById(R.id.fab2);

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(channels.get(select_position).getUrl()), "video/*");
                    startActivity(intent);

                } catch (Exception e) {
                    Toast.makeText(v.getContext(), getString(R.string.error_open), Toast.LENGTH_LONG).show();
                }


                menu.close(true);

            }
        });

        FloatingActionButton fab3 = view.findViewById(R.id.fab3);

        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a connected cast route the service starts at once; otherwise it starts only
                // after the user confirms in CastDialog.
                if (iptvApp.get().castRoute.isConnected()) {

                    Intent intent = new Intent(getActivity(), CastService.class);
                    intent.setAction("action.startforeground");
                    setBundle(channels, select_position);
                    getActivity().startService(intent);

                } else {

                    CastDialog dialog = new CastDialog(getActivity(), true);
                    dialog.setOwnerActivity(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setOnCastListener(new CastDialog.OnCastListener() {
                        @Override
                        public void onClick() {

                            // Local broadcast sent before the service is started, so receivers in
                            // this process learn that a cast device was picked.
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("castConnected"));


                            Intent intent = new Intent(getActivity(), CastService.class);
                            intent.setAction("action.startforeground");
                            setBundle(channels, select_position);
                            getActivity().startService(intent);
                        }
                    });
                    dialog.show();


                }
                // Runs whichever branch was taken, so the menu closes even while the dialog is
                // still showing.
                menu.close(true);
            }


        });
        return view;
    }

    /**
     * The column count comes from Utils.getItemsCount with 4 and the columnWidth dimension. The
     * grid manager is built even in list mode, so a later switch to grid can reuse it.
     */
    public void initChannelList() {

        channelAdapter = new ChannelAdapter(getContext(), channels, true,this);
        channelAdapter.setGrid(iptvApp.get().isAutoFit());

        gridLayoutManager = new GridLayoutManager(getActivity(), Utils.getItemsCount(getActivity(), 4, R.dimen.columnWidth));

        if (iptvApp.get().isAutoFit()) {
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerView.setAdapter(channelAdapter);


    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so favorites changed while the page was hidden show up.
        notifyData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddChannel(EventAddFavorite event) {

        if (channels != null) {
            // Appends to the end and redraws the whole list.
            channels.add(event.getChannel());
            channelAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangedListType(EventChangeListType event) {

        if (channelAdapter != null) {

            // Taken before the layout manager is swapped, because the new manager starts at the
            // top; scrollToPosition below returns to this item.
            int firstItemPosition = findFirstVisibleItemPosition(recyclerView);

            if (iptvApp.get().isAutoFit()) {
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }

            channelAdapter.setGrid(iptvApp.get().isAutoFit());


            // A full refresh is needed so every row is rebound with the grid or list layout set
            // just above.
            channelAdapter.notifyDataSetChanged();

            recyclerView.scrollToPosition(firstItemPosition);

        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A new grid manager picks up the column count for the new orientation, also in list mode
        // for a later switch. Only grid mode shows it at once.
        gridLayoutManager = new GridLayoutManager(getActivity(), Utils.getItemsCount(getActivity(), 4, R.dimen.columnWidth));
        if (iptvApp.get().isAutoFit()) {

            int firstItemPosition = findFirstVisibleItemPosition(recyclerView);

            recyclerView.setLayoutManager(gridLayoutManager);

            recyclerView.scrollToPosition(firstItemPosition);

        }
    }

    /**
     * Refills the existing list instead of assigning a new one. Any exception is only logged; if
     * it happens after clear(), the list stays empty and the adapter is not told until the next
     * resume.
     */
    private void notifyData() {

        try {
            channels.clear();
            channels.addAll(DBHelper.getFavorites().getList());
            channelAdapter.notifyDataSetChanged();

        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }

    }

    @Override
    public void onChannel(int possition) {

        // Taps are ignored while the action menu is showing after a long press, so selecting an
        // item never starts playback.
        if (menu.getVisibility() == View.GONE) {

            // Player position 0 means the built-in VideoActivity. Any other value indexes
            // listPlayers, and the intent is limited to that app's package.
            if (iptvApp.get().getPositionPlayer() == 0) {

                Intent intent = new Intent(getActivity(), VideoActivity.class);
                setBundle(channels, possition);

                startActivity(intent);
            } else {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(iptvApp.get().listPlayers.get(iptvApp.get().getPositionPlayer()).getPackageName());
                    intent.setDataAndType(Uri.parse(channels.get(possition).getUrl()), "video/*");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.error_open), Toast.LENGTH_LONG).show();
                }
            }

        }


    }

    @Override
    public void onLongChannel(CardView view, int position) {

        // The ad banner stays hidden while the menu is open; the menu toggle listener shows it
        // again on close.
        iptvApp.get().mAdView.setVisibility(View.GONE);

        view_selected = view;
        view_selected.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
        select_position = position;

        fadeIn(menu);
    }

    @Override
    public void onDestroyView() {

        // Unregistered before super.onDestroyView(), matching the register call in onCreateView.
        EventBus.getDefault().unregister(this);

        super.onDestroyView();

    }
}
