/*
 * Manages playlist sources, each either a URL or a local file path, stored through
 * DBHelper.getPlaylist() and mirrored in sourseList. New sources come from the add dialog, from a
 * "path_file" local broadcast, or from an ACTION_VIEW intent that started the activity. If the
 * activity started without that action, a stored autoload entry may be opened instead. Tapping a
 * source opens a ChannelsFragment in frame2. A long press selects a source, hides the add menu
 * behind the delete menu and shows the edit button for URL sources. While selection is active, the
 * open flag and delete.isOpened() block taps.
 */
package com.zallalio.iptv_player.ui.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zallalio.database.DBHelper;
import com.zallalio.filedialog.FileDialog;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.adapters.SourseAdapter;
import com.zallalio.iptv_player.model.Sourse;
import com.zallalio.iptv_player.widgets.CustomDialog;
import com.nineoldandroids.animation.Animator;

import java.io.File;
import java.util.ArrayList;

public class ManagerPageFragment extends BaseFragment implements SourseAdapter.Listener {

    private static final String TAG = "managerPage";
    /**
     * Request code for the file picker. The picker is started from the activity, so its result
     * goes to the activity, not to this fragment.
     */
    private static final int REQUEST_CODE = 6384;
    private SourseAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<Sourse> sourseList;
    private FloatingActionMenu menu;
    private FloatingActionMenu delete;
    /**
     * Card highlighted by the last long press; the delete menu's toggle listener resets it to
     * white when that menu closes.
     */
    private CardView view_delete = null;
    private ColorGenerator generator;
    /**
     * Index of the long-pressed source; the delete and edit buttons act on it.
     */
    private int possition_select;
    private FloatingActionButton edit;
    /**
     * Set true by a long press and cleared only when the add menu finishes fading back in, so taps
     * stay blocked during that animation.
     */
    private boolean open = false;

    /**
     * Receives "path_file" broadcasts with "id" and "path" extras and adds that path as a file
     * source. A missing path makes new File(null) throw NullPointerException, which is caught and
     * logged, so nothing is added.
     */
    private BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String path = intent.getStringExtra("path");

                File file = new File(path);

                sourseList.add(new Sourse(intent.getStringExtra("id"), file.getName(), path, false, generator.getRandomColor()));

                adapter.notifyDataSetChanged();

                DBHelper.getPlaylist().insert(intent.getStringExtra("id"), file.getName(), path, false);


                if (menu.isOpened())
                    menu.close(true);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_manager_page, null);

        recyclerView = view.findViewById(R.id.rv_items);
        menu = view.findViewById(R.id.menu);
        delete = view.findViewById(R.id.delete);
        edit = view.findViewById(R.id.edit);

        // Each source built in this class gets a random color from this palette.
        generator = ColorGenerator.MATERIAL;

        sourseList = DBHelper.getPlaylist().getList(generator);

        initSourseList();


        FloatingActionButton fab1 = view.findViewById(R.id.fab1);

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CustomDialog dialog = new CustomDialog(getActivity(), "");

                dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The id is the current time in milliseconds, written as a decimal string.
                        String id = "" + System.currentTimeMillis();

                        // Sources added by hand are always URL sources (isURL true).
                        sourseList.add(new Sourse(id, dialog.getName(),
                                dialog.getUrl(), true, generator.getRandomColor()));

                        adapter.notifyDataSetChanged();

                        DBHelper.getPlaylist().insert(id, dialog.getName(), dialog.getUrl(), true);

                    }
                });

                dialog.addCancelButton(getString(R.string.cancel));
                dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                menu.close(true);
            }
        });

        FloatingActionButton fab2 = view.findViewById(R.id.fab2);

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),FileDialog.class);

                // The picker starts at /sdcard and lists only playlist files with these
                // extensions.
                intent.putExtra("START_PATH","/sdcard");
                intent.putExtra("FORMAT_FILTER", new String[]{"m3u","asx","m3u8","pls","xspf"});

                getActivity().startActivityForResult(intent, REQUEST_CODE);

                menu.close(true);
            }
        });
        menu.setClosedOnTouchOutside(true);


        delete.setIconAnimated(false);
        delete.setClosedOnTouchOutside(true);


        delete.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {


                // On close the highlight is cleared and the add menu fades back in over 600 ms.
                // open becomes false only in onAnimationEnd, so onClick keeps ignoring taps until
                // the fade ends.
                if (!opened) {

                    if (view_delete != null)
                        view_delete.setCardBackgroundColor(Color.WHITE);


                    YoYo.with(Techniques.FadeInUp)
                            .duration(600)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                    menu.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    open = false;

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(menu);


                    // close() has already made the edit button INVISIBLE; the next open() would
                    // show it again (also for a file source) unless it is GONE.
                    if (edit.getVisibility() != View.GONE) {
                        hideButton(edit, Techniques.FadeOut);
                    }

                }

            }
        });


        // Pressing the delete menu's main button deletes the selected source instead of expanding
        // the menu. The bounds check covers a position left past the end by an earlier delete, and
        // the row is deleted from the database by id.
        delete.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sourseList != null && sourseList.size() > 0 && possition_select < sourseList.size()) {

                    DBHelper.getPlaylist().delete(sourseList.get(possition_select).getId());

                    sourseList.remove(possition_select);

                    adapter.notifyItemRemoved(possition_select);
                    adapter.notifyItemRangeChanged(possition_select, adapter.getItemCount());

                    delete.close(false);


                }
            }
        });


        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same check is repeated in the accept handler below, because the list may
                // change while the dialog is open.
                if (sourseList != null && sourseList.size() > 0 && possition_select < sourseList.size()) {

                    final CustomDialog dialog = new CustomDialog(getActivity(), "");

                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (sourseList != null && sourseList.size() > 0 && possition_select < sourseList.size()) {


                                DBHelper.getPlaylist().update(sourseList.get(possition_select).getId(), dialog.getName(), dialog.getUrl());


                                // The entry keeps its id but gets the new name and URL, isURL true
                                // and a new random color; the edit button is shown only for URL
                                // sources.
                                sourseList.set(possition_select, new Sourse(sourseList.get(possition_select).getId(), dialog.getName(),
                                        dialog.getUrl(), true, generator.getRandomColor()));
                                adapter.notifyDataSetChanged();

                            }
                        }
                    });

                    dialog.addCancelButton(getString(R.string.cancel));
                    dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    // Fills the dialog with the current name and URL so the user edits the
                    // existing values.
                    dialog.setName(sourseList.get(possition_select).getName());
                    dialog.setUrl(sourseList.get(possition_select).getUrl());

                    delete.close(false);
                }
            }
        });

        // Registered while the view exists; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateUIReceiver, new IntentFilter("path_file"));


        try {
            Intent intent = getActivity().getIntent();

            // A recreated page (saved state) has already handled the intent, and its channel list
            // comes back with the restored fragments.
            if (intent != null && savedInstanceState == null) {

                String action = intent.getAction();

                // An intent with no action makes compareTo throw NullPointerException; the catch
                // below logs it, so neither branch runs.
                if (action.compareTo(Intent.ACTION_VIEW) == 0) {

                    // Without read permission the app only asks for it, with request code 112, and
                    // this intent's source is not added now.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
                    } else {


                        String scheme = intent.getScheme();

                        String _id = "" + System.currentTimeMillis();

                        // http and https are stored as URL sources and file as a path source; a
                        // null scheme throws and is caught below, and any other scheme adds
                        // nothing.
                        if (scheme.compareTo("http") == 0 || scheme.compareTo("https") == 0) {


                            String url = intent.getData().toString();

                            // The name is the text after the last slash, so a URL ending in
                            // /tv.m3u is named tv.m3u, and a URL ending in a slash gets an empty
                            // name.
                            String name = url.substring(url.lastIndexOf('/') + 1);

                            sourseList.add(new Sourse(_id, name, url, true, generator.getRandomColor()));
                            adapter.notifyDataSetChanged();


                            DBHelper.getPlaylist().insert(_id, name, url, true);

                            // Opens the entry just appended, which is the last element of
                            // sourseList.
                            openListChannel(sourseList.get(sourseList.size() - 1).getUrl(), sourseList.get(sourseList.size() - 1).isURL(),
                                    sourseList.get(sourseList.size() - 1).getName());


                        } else if (scheme.compareTo("file") == 0) {


                            String path = intent.getData().getPath();

                            File file = new File(path);

                            sourseList.add(new Sourse(_id, file.getName(), path, false, generator.getRandomColor()));

                            adapter.notifyDataSetChanged();


                            DBHelper.getPlaylist().insert(_id, file.getName(), path, false);

                            openListChannel(sourseList.get(sourseList.size() - 1).getUrl(), sourseList.get(sourseList.size() - 1).isURL(),
                                    sourseList.get(sourseList.size() - 1).getName());

                        }

                    }
                } else {


                    // Entries of the array: [0] is the title, [1] the address, and [2] a number
                    // where any value above 0 means a URL. A value that is not a number throws
                    // NumberFormatException, which is caught below.
                    String play[] = DBHelper.getFavorites().getAutoload();
                    if (play != null) {
                        openListChannel(play[1], Integer.parseInt(play[2]) > 0, play[0]);
                    }

                }

            }

        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered here because the receiver was registered in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateUIReceiver);
        super.onDestroyView();
    }

    private void initSourseList() {

        adapter = new SourseAdapter(getActivity(), sourseList, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);

    }

    /**
     * Passes title, uri and isUrl to the new fragment. The fragment is added on top of frame2
     * rather than replacing what is there, and the back stack entry lets Back remove it again.
     */
    private void openListChannel(String url, boolean isURL, String name) {

        Bundle bundle = new Bundle();
        bundle.putInt("number", 1);
        bundle.putString("title", name);
        bundle.putString("uri", url);
        bundle.putBoolean("isUrl", isURL);

        ChannelsFragment channelsFragment = new ChannelsFragment();
        channelsFragment.setArguments(bundle);

        getFragmentManager()
                .beginTransaction()
                .add(R.id.frame2, channelsFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(int possition) {

        // Taps are ignored while the delete menu is open or the add menu is still fading back in.
        if (!delete.isOpened() && !open) {
            if (sourseList != null && sourseList.size() > 0 && possition < sourseList.size()) {

                openListChannel(sourseList.get(possition).getUrl(), sourseList.get(possition).isURL(), sourseList.get(possition).getName());

            }
        }


    }

    @Override
    public void onLongClick(CardView view, int possition) {

        view_delete = view;
        view_delete.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));

        possition_select = possition;

        // Set before the add menu is hidden, so taps are blocked from the start of the long press.
        open = true;

        hideButton(menu, Techniques.FadeOutDown);

        // File sources cannot be edited, so they never get the edit button.
        if (sourseList.get(possition_select).isURL())
            showButton(edit, Techniques.FadeIn);

        delete.open(true);

    }
}
