/*
 * Loads an IPTV playlist, either over HTTP with OkHttp or from a local file, and parses it on a
 * background AsyncTask into channels shown in a RecyclerView that switches between grid and list
 * layouts. Two lists are shared: sourseListChannel holds every parsed channel, and listChannel is
 * the filtered list the adapter displays; search and clear rebuild listChannel from
 * sourseListChannel in place. A tap plays a channel in VideoActivity or an external player. A long
 * press opens a floating menu whose favorite, open-with and cast buttons act on select_position.
 * All setup, including the two local broadcast receivers that onDestroyView unregisters, happens
 * in onCreateView and only when arguments are present.
 */
package com.zallalio.iptv_player.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zallalio.iptv_player.NetworkClient;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.adapters.ChannelAdapter;
import com.zallalio.iptv_player.events.EventAddFavorite;
import com.zallalio.iptv_player.events.EventChangeListType;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.service.CastService;
import com.zallalio.iptv_player.ui.VideoActivity;
import com.zallalio.iptv_player.utils.HidingScrollListener;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.iptv_player.widgets.CastDialog;
import com.zallalio.iptv_player.widgets.ToolbarSearch;
import com.zallalio.playlistparser.parser.AutoDetectParser;
import com.zallalio.playlistparser.playlist.Playlist;
import com.zallalio.playlistparser.playlist.PlaylistEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("ConstantConditions")
public class ChannelsFragment extends BaseFragment implements ChannelAdapter.Listener {

	/**
	 * Argument keys read in onCreateView; an int under "number" is also read there and passed as
	 * the tab to Utils.showAd.
	 */
	public static final String TITLE = "title";
	public static final String URI = "uri";
	public static final String ISURL = "isUrl";
	private static final String TAG = "ChannelTV";

	private ToolbarSearch toolbarSearch;
	private RecyclerView recyclerView;
	private ProgressBar pb;
	private GridLayoutManager gridLayoutManager;

	private FloatingActionMenu menu;
	private FloatingActionButton fab1;
	/**
	 * Card highlighted by the last long press; the menu's close listener sets it back to white.
	 */
	private CardView view_selected = null;
	/**
	 * Set in onLongChannel from the favorites database, so fab1 deletes when true and inserts when
	 * false.
	 */
	private boolean isFavorite;

	private ColorGenerator generator;
	/**
	 * Every parsed channel in playlist order, filled by Parse on a background thread; search and
	 * clear read it as the unfiltered source.
	 */
	private ArrayList<Channel> sourseListChannel;
	/**
	 * The adapter holds this same list object, so it is always cleared and refilled in place and
	 * then followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<Channel> listChannel;
	private ChannelAdapter newChannelAdapter;

	private String name, uri;
	private boolean isUrl;
	/**
	 * Index into listChannel, not sourseListChannel, of the long-pressed item; the menu buttons
	 * and the cast dialog use it.
	 */
	private int select_position;
	private int tab;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView =  inflater.inflate(R.layout.fragment_channels, null);
		toolbarSearch = rootView.findViewById(R.id.toolbar);
		menu = rootView.findViewById(R.id.menu);
		fab1 = rootView.findViewById(R.id.fab1);
		FloatingActionButton fab2 =  rootView.findViewById(R.id.fab2);
		FloatingActionButton fab3 =  rootView.findViewById(R.id.fab3);
		recyclerView = rootView.findViewById(R.id.rv_items);
		pb = rootView.findViewById(R.id.progressBar);
		
		pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.primary_dark), PorterDuff.Mode.SRC_IN);
		generator = ColorGenerator.MATERIAL;

		// Without arguments the layout is returned bare, with no adapter, listeners or receivers,
		// and both lists stay null.
		Bundle arguments = getArguments();
		if (arguments != null) {

			tab = arguments.getInt("number");
			Utils.showAd(true, tab);
			name = arguments.getString(TITLE);
			uri = arguments.getString(URI);
			isUrl = arguments.getBoolean(ISURL);
			sourseListChannel = new ArrayList<>();
			listChannel = new ArrayList<>();

			// The download and parse complete asynchronously, so initChannelList below has created
			// the adapter before Parse.onPostExecute calls notifyDataSetChanged.
			downloadFile();

			toolbarSearch.setTitle(name);

			// A failed autoload lookup is only logged, leaving the star in its default state.
			try {
				toolbarSearch.setFavorite(iptvApp.get().db.getFavorites().isAutoload(uri));
			} catch (Exception e) {
				e.printStackTrace();
			}
			initChannelList();
			menu.setClosedOnTouchOutside(true);

			menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
				@Override
				public void onMenuToggle(boolean opened) {
					// Only the close transition acts: it restores the ad hidden by onLongChannel,
					// unhighlights the card and fades the menu out.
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
				public void onClick(View view) {
					try {
						// Favorites are deleted by URL but inserted as the whole channel, which is
						// marked favorite and announced through EventAddFavorite; any exception is
						// swallowed and the menu still closes.
						if (isFavorite) {
							iptvApp.get().db.getFavorites().delete(listChannel.get(select_position).getUrl());
						} else {
							listChannel.get(select_position).setFavorite(true);
							iptvApp.get().db.getFavorites().insert(listChannel.get(select_position));
							EventBus.getDefault().post(new EventAddFavorite(listChannel.get(select_position)));
						}
					} catch (Exception ignored) { }
					menu.close(true);
				}
			});

			fab2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(listChannel.get(select_position).getUrl()), "video/*");
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(view.getContext(), getString(R.string.error_open), Toast.LENGTH_LONG).show();
					}
					menu.close(true);
				}
			});

			fab3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// With a connected cast route the selected channel goes straight to
					// CastService; otherwise the dialog opens with connect set to true, and its
					// cast listener starts the same service.
					if (iptvApp.get().castRoute.isConnected()){
						Intent i = new Intent(getActivity(), CastService.class);
						i.setAction("action.startforeground");
						setBundle(listChannel, select_position);
						getActivity().startService(i);
					}
					else
						castConnectedDialog(true);
					menu.close(true);
				}
			});

			toolbarSearch.setOnQueryChangeListener(new ToolbarSearch.OnQueryChangeListener() {
				@Override
				public void onSearchTextChanged(String oldQuery, String newQuery) {
					// A numeric query, as judged by Utils.isInteger, picks one channel by number,
					// that is by position in the full list: "3" yields sourseListChannel.get(2),
					// while "0" or a number above the size yields an empty list. Any other query
					// is a case-insensitive substring match on the name.
					listChannel.clear();
					if (Utils.isInteger(newQuery)) {
						int query = Integer.parseInt(newQuery);
						if (query > 0 && query <= sourseListChannel.size()) {
							listChannel.add(sourseListChannel.get(query - 1));
						}
					}else {
						for (Channel channel : sourseListChannel) {
							String name = channel.getName().toLowerCase();
							if (name.indexOf(newQuery.toLowerCase()) != -1) {
								listChannel.add(channel);
							}
						}
					}
					newChannelAdapter.notifyDataSetChanged();

				}
			});

			toolbarSearch.setOnClearQueryListener(new ToolbarSearch.OnClearQueryListener() {
				@Override
				public void onClearQueryListener() {
					// Equal sizes are taken to mean the full list is already shown, so the refill
					// and redraw are skipped.
					if (listChannel.size() != sourseListChannel.size()) {
						listChannel.clear();
						listChannel.addAll(sourseListChannel);
						newChannelAdapter.notifyDataSetChanged();
					}

				}
			});

			recyclerView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Touching the list drops search focus; returning false still lets the
					// RecyclerView scroll and handle clicks.
					toolbarSearch.clearFocus();
					recyclerView.setFocusable(true);
					return false;
				}
			});

			toolbarSearch.setFavoriteClickListener(new ToolbarSearch.OnFavoriteClickListener() {
				@Override
				public void onClick(boolean enabled) {
					// Checking the star stores this playlist's name, uri and isUrl as the autoload
					// entry, and unchecking clears the autoload setting.
					if (enabled)
						iptvApp.get().db.getFavorites().setAutoload(name, uri, isUrl);
					else
						iptvApp.get().db.getFavorites().clearAutoload();
				}
			});

			toolbarSearch.setCastClickListener(new ToolbarSearch.OnCastClickListener() {
				@Override
				public void onCastClickListener() {
					castConnectedDialog(false);
				}
			});

			toolbarSearch.setChangeClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The first visible position is read before the layout manager is swapped, so
					// scrollToPosition can restore it after the global autoFit flag flips. The
					// reused gridLayoutManager keeps its last column count.
					int pos = findFirstVisibleItemPosition(recyclerView);

					iptvApp.get().setAutoFit(!iptvApp.get().isAutoFit());
					if (iptvApp.get().isAutoFit()) {
						recyclerView.setLayoutManager(gridLayoutManager);
					} else {
						recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
					}
					newChannelAdapter.setGrid(iptvApp.get().isAutoFit());
					newChannelAdapter.notifyDataSetChanged();
					recyclerView.scrollToPosition(pos);
					EventBus.getDefault().post(new EventChangeListType());
				}
			});

			// "castConnected" marks the toolbar cast icon as connected and "refreshChannel"
			// redraws the list; both are unregistered in onDestroyView.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateUIReceiver, new IntentFilter("castConnected"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateRefreshChannel, new IntentFilter("refreshChannel"));
		}

		return rootView;
	}

	public void initChannelList() {
		
		newChannelAdapter = new ChannelAdapter(getContext(), listChannel, false, this);
		newChannelAdapter.setGrid(iptvApp.get().isAutoFit());

		// Column count comes from Utils.getItemsCount with 4 and the columnWidth dimension; the
		// manager is kept in a field so the layout toggle can reuse it.
		gridLayoutManager = new GridLayoutManager(getActivity(), Utils.getItemsCount(getActivity(), 4, R.dimen.columnWidth));
		if (iptvApp.get().isAutoFit()) {
			recyclerView.setLayoutManager(gridLayoutManager);
		} else {
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		}

		recyclerView.setAdapter(newChannelAdapter);
		// The toolbar is shifted up by the distance HidingScrollListener reports, sliding it out
		// as the list scrolls.
		recyclerView.addOnScrollListener(new HidingScrollListener(getActivity()) {
			@Override
			public void onMoved(int distance) {
				toolbarSearch.setTranslationY(-distance);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only the grid is rebuilt on a configuration change, with a fresh column count for the
		// new width; the linear layout needs no change.
		if (iptvApp.get().isAutoFit()) {
			int pos = findFirstVisibleItemPosition(recyclerView);
			gridLayoutManager = new GridLayoutManager(getActivity(), Utils.getItemsCount(getActivity(), 4, R.dimen.columnWidth));
			recyclerView.setLayoutManager(gridLayoutManager);
			recyclerView.scrollToPosition(pos);
		}
		
	}

	private void castConnectedDialog(boolean connect) {
		CastDialog castDialog;
		// Called with true from fab3 when no cast route is connected and with false from the
		// toolbar cast button.
		castDialog = new CastDialog(getActivity(), connect);
		castDialog.setOwnerActivity(getActivity());

		castDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		castDialog.setOnCheckListener(new CastDialog.OnCheckListener() {
			@Override
			public void onCheck() {
				toolbarSearch.setCastConneted(true);
			}
		});

		// Casts whatever select_position holds from the last long press, or 0 if there has been
		// none.
		castDialog.setOnCastListener(new CastDialog.OnCastListener() {
			@Override
            public void onClick(){
                Intent i = new Intent(getActivity(), CastService.class);
                i.setAction("action.startforeground");
                setBundle(listChannel, select_position);
                getActivity().startService(i);
            };
		});

		castDialog.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Mirrors the showAd(true, tab) call made in onCreateView.
		Utils.showAd(false, tab);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateUIReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateRefreshChannel);
	}

	private BroadcastReceiver mUpdateRefreshChannel = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			newChannelAdapter.notifyDataSetChanged();
		}
	};

	private BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			toolbarSearch.setCastConneted(true);
		}
	};

	/**
	 * Owns the input stream and closes it in finally. doInBackground writes sourseListChannel off
	 * the main thread, and onPostExecute copies it into listChannel on the UI thread.
	 */
	private class Parse extends AsyncTask<Void, Void, Void> {

		InputStream input = null;
		String contentType = null;

		private Parse(InputStream input, String contentType) {
			this.input = input;
			this.contentType = contentType;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Cleared first so that parsing again does not append duplicates.
			sourseListChannel.clear();
			try {
				AutoDetectParser parser = new AutoDetectParser();
				Playlist playlist = new Playlist();
				// The content type can be null for a server response without one or a file name
				// with no known type.
				parser.parse(uri , contentType, input, playlist);

				for (int i = 0; i < playlist.getPlaylistEntries().size(); i++) {
					PlaylistEntry playlistEntry = playlist.getPlaylistEntries().get(i);

					try {
						String name = playlistEntry.get("playlist_metadata").replace(String.valueOf((char) 160), " ").trim();

						// The number is size + 1 at insert time, so skipped entries leave no gaps:
						// if the second entry fails, the third becomes channel 2, matching numeric
						// search. The logo is looked up by name and the color is random.
						sourseListChannel.add(new Channel(name, sourseListChannel.size() + 1, playlistEntry.get("uri"),
								iptvApp.get().db.getLogo().findImg(name), false, generator.getRandomColor()));

					} catch (Exception e){ }

				}

			} catch (Exception e) { e.printStackTrace(); } finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) { }
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void files) {
			try {
				// Failures here are only logged.
				showPbBar(false);
				listChannel.clear();
				listChannel.addAll(sourseListChannel);
				newChannelAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
	}

	private void downloadFile(){
		showPbBar(true);
		if (isUrl){
			try {
				Request request = new Request.Builder().url(uri.replaceAll(" ", "").replaceAll("\\s+", "")).build();
				NetworkClient.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, final IOException e) {
						// OkHttp callbacks run on a background thread, so UI changes go through
						// showToast and showPbBar, which post to the UI thread. isAdded guards
						// against a fragment that has detached.
						if (isAdded()) {
							showToast("" + e.getMessage());
							showPbBar(false);
						}
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (isAdded()) {
							if (response.isSuccessful()) {
								try {
									// The response body stream is passed to Parse still open;
									// Parse closes it after reading. A server may send no content type.
									MediaType type = response.body().contentType();
									// Parse closes the stream passed to it in its finally block.
									new Parse(response.body().byteStream(), type != null ? type.toString() : null).execute();
								} catch (Exception ex) {
									response.close();
									showToast("" + ex.getMessage());
									showPbBar(false);
								}
							} else {
								try {
									// Shows the status code followed by the raw body text, for
									// example "404 " plus whatever page the server returned.
									showToast(response.code() + " " + response.body().string());
								} catch (Exception e) {
									showToast("" + e.getMessage());
								}
								showPbBar(false);
							}
						} else {
							// The response is closed when the fragment is gone, because no Parse
							// will read and close it.
							response.close();
						}
					}
				});
			}catch (Exception e) {
				Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				showPbBar(false);
			}
		}
		else {
			try {
				File file = new File(uri);
				FileInputStream input = new FileInputStream(file);
				// The type is guessed from the file name only; an unrecognized extension gives
				// null, which Parse accepts.
				String contentType = URLConnection.guessContentTypeFromName(file.getName());
				new Parse(input, contentType).execute();
			} catch (Exception ex) {

				ex.printStackTrace();
				Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
				showPbBar(false);
			}
		}
	}

	@Override
	public void onChannel(int position) {
		// Taps are ignored while the long-press menu is visible. Player index 0 means the built-in
		// VideoActivity; any other index limits the view intent to that entry's package in
		// listPlayers.
		if (menu.getVisibility() == View.GONE) {

			if (iptvApp.get().getPositionPlayer() == 0) {
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				setBundle(listChannel, position);
				startActivity(intent);
			}
			else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setPackage(iptvApp.get().listPlayers.get(iptvApp.get().getPositionPlayer()).getPackageName());
					intent.setDataAndType(Uri.parse(listChannel.get(position).getUrl()), "video/*");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getContext(), getString(R.string.error_open), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onLongChannel(CardView view, int position) {
		// Hides the ad, highlights the card and records the position before showing the menu, then
		// sets fab1's icon and label from the current favorite state.
		iptvApp.get().mAdView.setVisibility(View.GONE);
		view_selected = view;
		view_selected.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
		select_position = position;
		fadeIn(menu);

		isFavorite = iptvApp.get().db.getFavorites().isFavorite(listChannel.get(position).getUrl());
		if (isFavorite) {
			fab1.setImageResource(R.drawable.ic_star);
			fab1.setLabelText(getString(R.string.delete_fav));
		} else {
			fab1.setImageResource(R.drawable.ic_star_select);
			fab1.setLabelText(getString(R.string.add_fav));
		}
	}

	/**
	 * Also called from the OkHttp callback thread, so the change is posted to the UI thread; the
	 * toolbar is hidden while the spinner shows.
	 */
	private void showPbBar(final boolean show){
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (show){
						toolbarSearch.setVisibility(View.GONE);
						pb.setVisibility(View.VISIBLE);}
					else{
						toolbarSearch.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);}
				}
			});
		}
	}

	private void showToast(final String message){
		// isAdded is checked before posting and again when the runnable runs, since the fragment
		// can detach in between.
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

}
