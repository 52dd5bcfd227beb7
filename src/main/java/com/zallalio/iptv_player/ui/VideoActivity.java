/*
 * Plays a list of channels full screen through a bound playback service and drives the overlay
 * controls, gestures and programme guide around the video. onCreate reads the channel list and
 * start index from an app-wide bundle, builds the views and starts the service. onStart binds to
 * it, and the connection callback hands the service a Messenger and calls createPlayer, which
 * attaches the SurfaceView and plays the current URL. Service messages toggle the spinner, the
 * play button and an error toast. VLC layout callbacks store the frame geometry, and
 * updateVideoSurfaces uses it to size the surface and its frame for the mode the resize button
 * cycles through. Guide data is matched to channels on background threads, and a worker thread
 * moves the current-programme progress bar forward once a second.
 */
package com.zallalio.iptv_player.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.adapters.DrawerAdapter;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.model.EpgInfo;
import com.zallalio.iptv_player.service.CastService;
import com.zallalio.iptv_player.service.PlaybackService;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.iptv_player.widgets.CastDialog;
import com.zallalio.iptv_player.widgets.SettingEPGDialog;
import com.zallalio.iptv_player.widgets.ViewTvProgramm;
import com.zallalio.xmltv.ParserService;
import com.zallalio.xmltv.XmlTvParser;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;

/**
 * Implements the VLC layout listener so createPlayer can pass itself to attachViews and receive
 * the frame geometry in onNewVideoLayout.
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Bundle key under which the parcelable channel list is stored; POSITION is the key for the
     * start index.
     */
    public static final String CHANNELS_LIST = "channels";
    public static final String TAB = "number";
    private final String TAG = "VideoActivity";
    /**
     * Delay before the system bars are hidden again after they reappear or a control is clicked;
     * INITIAL_HIDE_DELAY applies when the window gains focus.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 4000;
    private static final int INITIAL_HIDE_DELAY = 300;
    private Intent mIntentPlaybackService;
    private ImageButton bt_play, bt_next, bt_prev, bt_resize, bt_favorite;
    private TextView title, text_surface, titleEpg;
    /**
     * channels is the playlist; channelsEPG holds playlist channels matched to guide entries, and
     * channelsEPGAll holds every guide channel; getChannelsEPG replaces both lists as a whole.
     */
    private ArrayList<Channel> channels, channelsEPG, channelsEPGAll;
    private ProgressBar pb, pbEpg;
    private SurfaceView mVideoView;
    private FrameLayout mVideoSurfaceFrame;
    private ListView mDrawerList;
    private View controlsView, viewTitle, viewEpg;
    private AdView mAdView;
    /**
     * searchEPG turns true once getChannelsEPG has finished a rebuild; isPlaing mirrors the
     * play/pause toggle and starts as playing.
     */
    private boolean searchEPG, isPlaing = true;
    private String channelId;
    /**
     * Stop flag for the guide progress thread, checked once a second by its loop; onDestroy and
     * the no-programme branches of setEpgInfo set it.
     */
    private boolean dismiss;
    private View optionFrame;
    private EpgInfo info;
    /**
     * Seconds elapsed in the current programme, written by the worker thread and read by the
     * runnables it posts to the main thread.
     */
    private int progressStatus;
    /**
     * Created when the activity is constructed on the main thread, so anything posted to it runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Becomes true after the first createPlayer, so the drawer list scrolls to the playing channel
     * only once.
     */
    private boolean isSelection;

    private Toast toast;
    private View mDecorView;

    /**
     * Frame geometry from the last non-empty onNewVideoLayout; while width or height is still
     * zero, updateVideoSurfaces just fills the parent.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    /**
     * One of the SURFACE_* constants, advanced by nextSize; it starts at best fit.
     */
    private int mCurrentSize = 0;

    /**
     * Main-thread handler that merges bursts of layout changes into a single surface update.
     */
    private final Handler mHandler = new Handler();
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;

    /**
     * Set in onServiceConnected and null until then; mBound records whether unbindService is due
     * in onStop.
     */
    private PlaybackService mService;
    private boolean mBound = false;

    public static final String POSITION = "position";
    /**
     * Index into channels of the channel now playing; the prev, next and drawer paths change it
     * before calling createPlayer.
     */
    private int position;
    private String mFilePath, mTitle;

    private View mVerticalBar, mVerticalBarProgress;
    private TextView mTextScale;
    private ImageView mIcon_scale;
    private AudioManager mAudioManager;
    private int mAudioMax;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * -1 means automatic brightness was left alone; any other value is the 0..1 level that
     * onDestroy writes back.
     */
    private float mRestoreAutoBrightness = -1f;

    /**
     * Locks a gesture to volume or brightness once one has been applied; ACTION_DOWN resets it,
     * and on ACTION_UP NONE means the touch was a tap.
     */
    private int mTouchAction = TOUCH_NONE;
    /**
     * mTouchX and mTouchY hold the last anchor point, with -1 meaning no gesture is running; mVol
     * keeps the volume as a fraction so small steps add up.
     */
    private float mTouchY = -1f, mTouchX = -1f, mVol;
    /**
     * The shorter screen side in pixels, computed on the first touch; every drag distance is
     * measured as a share of it.
     */
    private int mSurfaceYDisplayRange;

    /**
     * Handles swipes and taps on the video frame and always returns false; any exception is
     * logged, so a failed touch does not crash the player.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                DisplayMetrics screen = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(screen);
                // Computed once: later rotations keep the first value, which is the same shorter
                // side either way.
                if (mSurfaceYDisplayRange == 0)
                    mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

                float y_changed = 0f, x_changed;
                // Deltas are measured from the last anchor; the first event of a gesture has no
                // anchor and gets zero for both.
                if (mTouchX != -1f && mTouchY != -1f) {
                    y_changed = event.getRawY() - mTouchY;
                    x_changed = event.getRawX() - mTouchX;
                } else {
                    x_changed = 0f;
                }
                // Mostly vertical moves are treated as volume or brightness gestures
                float coef = Math.abs(y_changed / x_changed);

                // Example of the coef test below: a move of 60 px down and 20 px across gives coef
                // 3 and counts as vertical, while 20 down and 20 across gives 1 and is ignored.
                // When x_changed is 0 the float division gives Infinity, which passes, or NaN when
                // y is also 0, which fails.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Anchors the gesture and takes a snapshot of the media volume, so
                        // doVolumeTouch adds its deltas to the level at touch-down.
                        mTouchY = event.getRawY();
                        mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        mTouchAction = TOUCH_NONE;
                        mTouchX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A touch that never turned into a volume or brightness change counts as a
                        // tap: it toggles the system bars by checking the hide-navigation flag.
                        if (mTouchAction == TOUCH_NONE) {
                            mVerticalBar.setVisibility(View.GONE);
                            if ((mDecorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                                hideSystemUI();
                            else
                                showSystemUI();
                        } else {
                            // After a real gesture the level bar fades out and is removed only
                            // when the animation ends.
                            YoYo.with(Techniques.FadeOut).duration(400).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mVerticalBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).playOn(mVerticalBar);
                        }
                        // Clears the anchor so the next touch starts without a stale delta.
                        mTouchX = -1f;
                        mTouchY = -1f;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (coef > 2) {
                            if (mVerticalBar.getVisibility() == View.GONE) {
                                YoYo.with(Techniques.FadeIn).duration(100).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        mVerticalBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                }).playOn(mVerticalBar);
                            }
                            // Moves under 5% of the range return without re-anchoring, so small
                            // moves add up until they cross it; with a 1080 px range that is 54
                            // px.
                            if (Math.abs(y_changed / mSurfaceYDisplayRange) < 0.05)
                                return false;
                            // Re-anchors here so the next delta counts only the movement since
                            // this step.
                            mTouchY = event.getRawY();
                            mTouchX = event.getRawX();
                            // Right part of the screen controls volume, left part brightness
                            if ((int) mTouchX > (3 * screen.widthPixels / 5)) {
                                doVolumeTouch(y_changed);
                                hideSystemUI();
                                break;
                            }
                            // The left two fifths control brightness; a drag in the middle fifth
                            // changes nothing. On a 1920 px wide screen volume needs x above 1152
                            // and brightness needs x below 768.
                            if ((int) mTouchX < (2 * screen.widthPixels / 5)) {
                                doBrightnessTouch(y_changed);
                                hideSystemUI();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Returning false lets the clickable frame carry on with its own touch handling.
            return false;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_vlc);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The channel list comes from the bundle held by the app singleton, not from the launching
        // intent.
        Bundle extras = iptvApp.get().getBundle();
        // findByIds has to run before initListeners, which reads the button fields it fills.
        findByIds();
        initListeners();
        // Everything below, including the service start, runs only when the bundle is present.
        if (extras != null) {
            position = extras.getInt(POSITION);
            channelsEPG = new ArrayList<>();
            channelsEPGAll = new ArrayList<>();
            channels = extras.getParcelableArrayList(CHANNELS_LIST);
            // Ends the activity when the list is missing or the start index is at or past its end,
            // before any channel is read.
            if (channels == null || position >= channels.size()) {
                finish();
                return;
            }
            mFilePath = channels.get(position).getUrl();
            mTitle = channels.get(position).getName();

            // Tints the spinner and the programme progress bar with the app's primary colour.
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_IN);
            pbEpg.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.SRC_IN);
            mDrawerList.setAdapter(new DrawerAdapter(this, R.layout.item_drawer, channels));
            initToast();
            initAD();
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            mDecorView = getWindow().getDecorView();
            // Mirrors the system bar state onto the overlays: controls, title and guide fade out
            // when navigation is hidden and fade back in when it shows, and each reappearance
            // schedules another hide after 4 s.
            mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    boolean visible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                    controlsView.animate().alpha(visible ? 1.0f : 0.0f);
                    viewTitle.animate().alpha(visible ? 1.0f : 0.0f);
                    viewEpg.animate().alpha(visible ? 1.0f : 0.0f);
                    if (visible)
                        delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }
            });

            mVideoSurfaceFrame.setClickable(true);
            mVideoSurfaceFrame.setOnTouchListener(onTouchListener);
            // A drawer tap switches channel only when the service allows skipping; the parameter
            // named position hides the field, hence VideoActivity.this.position.
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mService != null && mService.isSkipEnable()) {
                        VideoActivity.this.position = position;
                        mFilePath = channels.get(VideoActivity.this.position).getUrl();
                        mTitle = channels.get(VideoActivity.this.position).getName();
                        createPlayer(mFilePath);
                        disableDraverListener(mDrawerList, this);
                    }
                }
            });
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Starting to drag the drawer removes the level bar and hides the system bars.
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerOpened(View arg0) {
                }

                @Override
                public void onDrawerClosed(View arg0) {
                }

                @Override
                public void onDrawerStateChanged(int arg0) {
                }

                @Override
                public void onDrawerSlide(View arg0, float arg1) {
                    mVerticalBar.setVisibility(View.GONE);
                    hideSystemUI();
                }
            });
            // A transparent scrim leaves the video fully visible behind the open drawer.
            drawerLayout.setScrimColor(Color.TRANSPARENT);
            // Shows the option frame one second after creation.
            optionFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionFrame.setVisibility(View.VISIBLE);
                }
            }, 1000);
            // Guide matching sorts and scans the whole guide, so it runs on its own thread;
            // getChannelsEPG is synchronized, so only one rebuild runs at a time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getChannelsEPG();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // An "epg_view" broadcast refreshes the programme line and rebuilds the matched lists;
            // onDestroy unregisters this receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateUIReceiver, new IntentFilter("epg_view"));
            mIntentPlaybackService = new Intent(this, PlaybackService.class);
            // The service is started here and bound in onStart, which runs after onCreate, so the
            // intent already exists when binding happens.
            startService(mIntentPlaybackService);
        }
    }

    /**
     * Handles "epg_view" broadcasts: it updates the programme line on the main thread and then
     * rebuilds the guide lists in the background.
     */
    private BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setEpgInfo();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getChannelsEPG();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    private void initAD() {
        // Loads a banner request into the ad view; showAdBanner later shows the banner while
        // paused and hides it while playing.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds one reusable toast whose view is the inflated TextView; callers set text_surface's
     * text and then call show.
     */
    private void initToast() {
        View view = getLayoutInflater().inflate(R.layout.toast, null);
        text_surface = (TextView) view.findViewById(R.id.text_surface);
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(text_surface);
    }

    /**
     * Looks up every view this activity uses from the video_vlc layout.
     */
    private void findByIds() {
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pbEpg = (ProgressBar) findViewById(R.id.progressBarEpg);
        mVideoView = (SurfaceView) findViewById(R.id.surface);
        bt_play = (ImageButton) findViewById(R.id.bt_play);
        bt_next = (ImageButton) findViewById(R.id.bt_next);
        bt_prev = (ImageButton) findViewById(R.id.bt_prev);
        bt_resize = (ImageButton) findViewById(R.id.bt_resize);
        bt_favorite = (ImageButton) findViewById(R.id.favorite);
        mVideoSurfaceFrame = (FrameLayout) findViewById(R.id.frame_video);
        optionFrame = findViewById(R.id.optionFrame);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        controlsView = findViewById(R.id.fullscreen_content_controls);
        viewTitle = findViewById(R.id.toolbar_title);
        viewEpg = findViewById(R.id.view_epg);
        mVerticalBar = findViewById(R.id.verticalbar);
        mVerticalBarProgress = findViewById(R.id.verticalbar_progress);
        mIcon_scale = (ImageView) findViewById(R.id.ic_scale);
        mTextScale = (TextView) findViewById(R.id.scale);
        title = (TextView) findViewById(R.id.title);
        titleEpg = (TextView) findViewById(R.id.titleEpg);
        mAdView = (AdView) findViewById(R.id.adView);
    }

    /**
     * Routes all overlay buttons to onClick, which tells them apart by view id.
     */
    private void initListeners() {
        findViewById(R.id.bt_open_list).setOnClickListener(this);
        findViewById(R.id.cast).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        bt_play.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_prev.setOnClickListener(this);
        bt_resize.setOnClickListener(this);
        bt_favorite.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // While the service reports that skipping is disabled, back presses are ignored; onClick
        // and the drawer use the same check.
        if (mService != null && !mService.isSkipEnable()) return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (mService != null && !mService.isSkipEnable()) return;
        // Buttons act only while the navigation bar is visible, which is when the overlay is
        // shown; each accepted click first restarts the 4 s auto-hide.
        if ((mDecorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            showOverlayTimeout(true);
            switch (v.getId()) {
                case R.id.bt_open_list:
                    // Guide button: with the guide off it shows a toast. With the guide parsed it
                    // opens the programme view once matching is done, even after the
                    // channel-not-found toast. With no guide and no load error it may report a
                    // failed load and offer the source picker after 1 s; after a load error it
                    // shows the picker after 200 ms.
                    if (iptvApp.get().isEnableEPG()) {
                        if (iptvApp.get().TvList != null) {
                            if (searchEPG) {
                                channelId = Utils.getChannelId(mTitle);
                                if (channelId == null) {
                                    text_surface.setText(getString(R.string.channel_not_found));
                                    toast.show();
                                }
                                epg = new ViewTvProgramm();
                                epg.setData(mTitle, channelId, channelsEPG, channelsEPGAll);
                                epg.show(getSupportFragmentManager(), "tv");
                            } else {
                                text_surface.setText(getString(R.string.tv_not_done));
                                toast.show();
                            }
                        } else {
                            if (iptvApp.get().isEnableEPG() && !iptvApp.get().isErrorLoad()) {
                                if (Utils.isMinuteAgo() && !iptvApp.get().isDownloadTVprogram) {
                                    text_surface.setText(getString(R.string.error_load_tvprogram));
                                    showSelectTvPrDialog(1000);
                                } else {
                                    text_surface.setText(getString(R.string.tv_not_done));
                                }
                                toast.show();
                            } else {
                                showSelectTvPrDialog(200);
                            }
                        }
                    } else {
                        text_surface.setText(getString(R.string.disabled));
                        toast.show();
                    }
                    break;
                case R.id.back:
                    finish();
                    break;
                case R.id.bt_play:
                    // Toggles between pause and play through the service, swaps the icon and shows
                    // the ad banner only while paused.
                    if (isPlaing) {
                        isPlaing = false;
                        mService.pause();
                        bt_play.setImageResource(R.drawable.ic_button_play);
                        showAdBanner(mAdView, true);
                    } else {
                        isPlaing = true;
                        mService.play();
                        bt_play.setImageResource(R.drawable.ic_button_pause);
                        showAdBanner(mAdView, false);
                    }
                    break;
                case R.id.bt_prev:
                    // Steps back only from a valid index above 0; the button is briefly disabled
                    // so repeated taps cannot start several players.
                    if (position > 0 && position <= channels.size() - 1) {
                        position--;
                        mFilePath = channels.get(position).getUrl();
                        mTitle = channels.get(position).getName();
                        disableButtonOneSec(bt_prev, this);
                        createPlayer(mFilePath);
                    }
                    break;
                case R.id.bt_next:
                    // Steps forward only while a later channel exists: with 10 channels, next
                    // works up to position 8 and moves to 9.
                    if (position >= 0 && position < channels.size() - 1) {
                        position++;
                        mFilePath = channels.get(position).getUrl();
                        mTitle = channels.get(position).getName();
                        disableButtonOneSec(bt_next, this);
                        createPlayer(mFilePath);
                    }
                    break;
                case R.id.bt_resize:
                    // Advances the size mode first, so updateVideoSurfaces lays out the surface
                    // for the new mode.
                    nextSize();
                    updateVideoSurfaces();
                    break;
                case R.id.favorite:
                    try {
                        // Toggles favourite state by the in-memory flag: removal is keyed by URL
                        // and insertion stores the whole channel; errors are ignored.
                        if (channels.get(position).isFavorite()) {
                            iptvApp.get().db.getFavorites().delete(channels.get(position).getUrl());
                            setFavoriteIcon(false);
                        } else {
                            setFavoriteIcon(true);
                            iptvApp.get().db.getFavorites().insert(channels.get(position));
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                    break;
                case R.id.cast:
                    // With a cast route connected, the cast service starts at once with the
                    // current list and index; otherwise a dialog picks a device, and confirming it
                    // broadcasts "castConnected" before starting the same service.
                    if (iptvApp.get().castRoute.isConnected()) {
                        Intent castIntent = new Intent(this, CastService.class);
                        castIntent.setAction("action.startforeground");
                        setBundle(channels, position);
                        startService(castIntent);
                    } else {
                        CastDialog castDialog = new CastDialog(this, true);
                        castDialog.setOwnerActivity(this);
                        castDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        castDialog.setOnCastListener(new CastDialog.OnCastListener() {
                            @Override
                            public void onClick() {
                                LocalBroadcastManager.getInstance(VideoActivity.this).sendBroadcast(new Intent("castConnected"));
                                Intent castIntent = new Intent(VideoActivity.this, CastService.class);
                                castIntent.setAction("action.startforeground");
                                setBundle(channels, position);
                                startService(castIntent);
                            }
                        });
                        castDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * After the given delay, shows the guide source picker; a choice stores its index and starts
     * ParserService with the guide URL, or hides the guide line when the guide is off.
     */
    private void showSelectTvPrDialog(int delay) {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        SettingEPGDialog info = new SettingEPGDialog(VideoActivity.this, Utils.name_tv_source(), iptvApp.get().getPositionProgram());
                        info.setOnItemSelectedListener(new SettingEPGDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int pos) {
                                iptvApp.get().setPositionProgram(pos);
                                if (!iptvApp.get().isEnableEPG()) {
                                    viewEpg.setVisibility(View.GONE);
                                } else {
                                    startService(new Intent(VideoActivity.this, ParserService.class)
                                            .putExtra("url", Utils.urlTvProgram()));
                                }
                            }
                        });
                        info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        info.show();
                    }
                }, delay);
    }

    /**
     * Disables prev at the first channel and next at the last, so with a single channel both are
     * disabled.
     */
    private void enableButtons() {
        if (channels != null && channels.size() > 0) {
            setEnabledButton(bt_prev, position != 0);
            setEnabledButton(bt_next, position != channels.size() - 1);
        }
    }

    /**
     * Updates both the star icon and the favourite flag of the current channel model.
     */
    private void setFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            bt_favorite.setImageResource(R.drawable.ic_star_select);
            channels.get(position).setFavorite(true);
        } else {
            bt_favorite.setImageResource(R.drawable.ic_star);
            channels.get(position).setFavorite(false);
        }
    }

    /**
     * Cycles through the modes in constant order and wraps after the last: from SURFACE_ORIGINAL
     * (5) the increment gives 6, which goes back to SURFACE_BEST_FIT (0).
     */
    private void nextSize() {
        mCurrentSize++;
        if (mCurrentSize > SURFACE_ORIGINAL)
            mCurrentSize = SURFACE_BEST_FIT;
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                text_surface.setText(getString(R.string.best_fit));
                bt_resize.setImageResource(R.drawable.ic_surface_best);
                break;
            case SURFACE_FIT_SCREEN:
                text_surface.setText(getString(R.string.fit_screen));
                bt_resize.setImageResource(R.drawable.ic_surface_vertical);
                break;
            case SURFACE_FILL:
                text_surface.setText(getString(R.string.fill));
                bt_resize.setImageResource(R.drawable.ic_surface_fill);
                break;
            case SURFACE_16_9:
                text_surface.setText(getString(R.string.s_16_9));
                bt_resize.setImageResource(R.drawable.ic_surface_16_9);
                break;
            case SURFACE_4_3:
                text_surface.setText(getString(R.string.s_4_3));
                bt_resize.setImageResource(R.drawable.ic_surface_4_3);
                break;
            case SURFACE_ORIGINAL:
                text_surface.setText(getString(R.string.original));
                bt_resize.setImageResource(R.drawable.ic_surface_original);
                break;
        }
        toast.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (epg != null && epg.isVisible()) {
            epg.dismiss();
            if (channelId != null) {
                epg = new ViewTvProgramm();
                epg.setData(mTitle, channelId, channelsEPG, channelsEPGAll);
                epg.show(getSupportFragmentManager(), "tv");
            }
        }
    }

    /**
     * Once bound, stores the service, registers the Messenger and starts the current channel. It
     * then attaches a layout listener, built only once and reused on later binds, which onPause
     * removes again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlaybackService.LocalBinder binder = (PlaybackService.LocalBinder) service;
            mService = binder.getService();
            mService.setMesseger(messageHandler);
            mBound = true;
            createPlayer(mFilePath);
            if (mOnLayoutChangeListener == null) {
                mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateVideoSurfaces();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            // Removing before posting merges several layout changes in one frame
                            // into a single updateVideoSurfaces call.
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.post(mRunnable);
                        }
                    }
                };
            }
            mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Binds only when onCreate got as far as creating the service intent.
        if (mIntentPlaybackService != null)
            mBound = bindService(mIntentPlaybackService, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds only when a bind is recorded, then clears the flag so a second onStop does
        // nothing.
        if (mBound) {
            if (mConnection != null) {
                unbindService(mConnection);
            }
            mBound = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when no channels were loaded.
        if (channels == null || channels.size() == 0)
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and drops the layout listener; playback starts again only through
        // createPlayer, for example when the service connects after the next bind.
        releasePlayer();
        mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Setting dismiss makes the guide progress thread leave its loop at its next check.
        dismiss = true;

        if (mUpdateUIReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateUIReceiver);

        if (mIntentPlaybackService != null)
            stopService(mIntentPlaybackService);

        // Automatic brightness, switched off by the first brightness gesture, comes back.
        if (mRestoreAutoBrightness != -1f) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (mRestoreAutoBrightness * 255f));
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    /**
     * Sizes the surface and its frame for the current mode. Example: a 1920x1080 screen and
     * 640x480 video with square pixels give ar 1.333 and dar 1.778; best fit takes the else
     * branch, so dw = 1080 * 1.333 = 1440 and the frame becomes 1440x1080.
     */
    private void updateVideoSurfaces() {
        int decorView_surface_width = getWindow().getDecorView().getWidth();
        int decorView_surface_height = getWindow().getDecorView().getHeight();

        // A zero decor size, for example before the first layout, leaves the views unchanged.
        if (decorView_surface_width * decorView_surface_height == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // Gives VLC the full window size it renders for.
        mService.getMediaPlayer().getVLCVout().setWindowSize(decorView_surface_width, decorView_surface_height);

        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();

        // With no frame geometry yet, both views fill the parent and VLC's own scaling settings
        // handle the size.
        if (mVideoWidth * mVideoHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            changeMediaPlayerLayout(decorView_surface_width, decorView_surface_height);
            return;
        }

        // When the surface still fills the parent from before geometry arrived, VLC's aspect and
        // scale overrides are cleared so the view sizes computed below decide the size.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mService.getMediaPlayer().setAspectRatio(null);
            mService.getMediaPlayer().setScale(0);
        }

        double dw = decorView_surface_width, dh = decorView_surface_height;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the decor dimensions when they disagree with the configured orientation, for
        // example a 1920x1080 decor reported while in portrait.
        if (decorView_surface_width > decorView_surface_height && isPortrait || decorView_surface_width < decorView_surface_height && !isPortrait) {
            dw = decorView_surface_height;
            dh = decorView_surface_width;
        }

        double dar = dw / dh, ar, vw;

        // Non-square pixels widen the visible width by sarNum/sarDen: 720x576 with SAR 16:15 gives
        // vw 768 and ar 768/576 = 1.333.
        if (mVideoSarDen == mVideoSarNum) {
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / mVideoVisibleHeight;
        } else {
            vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // SURFACE_FILL has no case here, so the frame keeps the full screen size and the video
        // stretches to fill it.
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            // Fit screen covers the screen instead of fitting inside it: 4:3 video on a 1920x1080
            // screen gives dh = 1920 / 1.333 = 1440, a frame taller than the screen.
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            // Original size uses the visible height and the SAR-corrected visible width, in
            // pixels.
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
        }

        // The surface takes the full buffer size scaled by the same factor, while the frame gets
        // only the visible area: with width 1920, visible width 1900 and dw 1900, the surface is
        // 1920 wide and the frame 1900.
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mVideoView.setLayoutParams(lp);
        lp = mVideoSurfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp);
        mVideoView.invalidate();
    }

    /**
     * Used only before frame geometry is known, while the surface fills the parent: it sets VLC's
     * own aspect ratio and scale so VLC sizes the picture inside that surface.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                mService.getMediaPlayer().setAspectRatio(null);
                mService.getMediaPlayer().setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                Media.VideoTrack vtrack = mService.getMediaPlayer().getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // LeftBottom and RightTop orientations mean the video is turned 90 degrees, so its
                // width and height swap places.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (mCurrentSize == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Integer maths: a 720 wide track with SAR 16:15 becomes 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    // Example: a 640x480 track on a 1920x1080 display gives ar 1.333 and dar
                    // 1.778, so scale = 1920/640 = 3 and the 1440 px height goes past the screen.
                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    if (dar >= ar)
                        scale = displayW / (float) videoW;
                    else
                        scale = displayH / (float) videoH;
                    mService.getMediaPlayer().setScale(scale);
                    mService.getMediaPlayer().setAspectRatio(null);
                } else {
                    // Fill forces the display's own ratio, such as "1920:1080", with the two
                    // numbers swapped for turned video.
                    mService.getMediaPlayer().setScale(0);
                    mService.getMediaPlayer().setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case SURFACE_16_9:
                mService.getMediaPlayer().setAspectRatio("16:9");
                mService.getMediaPlayer().setScale(0);
                break;
            case SURFACE_4_3:
                mService.getMediaPlayer().setAspectRatio("4:3");
                mService.getMediaPlayer().setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mService.getMediaPlayer().setAspectRatio(null);
                mService.getMediaPlayer().setScale(1);
                break;
        }
    }

    /**
     * Messenger handed to the service in onServiceConnected; its handler was built on the main
     * thread, so messages update views there.
     */
    @SuppressLint("HandlerLeak")
    final Messenger messageHandler = new Messenger(new IncomingHandler());

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The action code travels in arg1, not in what; unknown codes go to the default
            // handler.
            switch (msg.arg1) {
                case PlaybackService.ACTION_PB_SHOW:
                    pb.setVisibility(View.VISIBLE);
                    break;
                case PlaybackService.ACTION_PB_HIDE:
                    pb.setVisibility(View.GONE);
                    break;
                case PlaybackService.ACTION_PAUSE_E:
                    setEnabledButton(bt_play, true);
                    break;
                case PlaybackService.ACTION_PAUSE_D:
                    setEnabledButton(bt_play, false);
                    break;
                case PlaybackService.ACTION_SHOW_ERROR:
                    // Hides the surface and shows the playback error toast; the next createPlayer
                    // makes the surface visible again.
                    mVideoView.setVisibility(View.INVISIBLE);
                    text_surface.setText(getString(R.string.playback_error));
                    toast.show();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    /**
     * Switches playback to a URL: it stops the current stream, updates the favourite star and
     * drawer check, attaches the surface, plays, and refreshes title, guide line and buttons. An
     * exception at any step, for example before the service is bound, is logged and the remaining
     * steps are skipped.
     */
    private void createPlayer(String mrl) {
        mVideoView.setVisibility(View.VISIBLE);
        try {
            // Views are detached before they are attached again, so the VLC output never has two
            // attachments.
            releasePlayer();

            setFavoriteIcon(iptvApp.get().db.getFavorites().isFavorite(channels.get(position).getUrl()));
            mDrawerList.setItemChecked(position, true);
            // Scrolls the drawer only on the first call, so later channel changes do not reset the
            // user's scroll.
            if (!isSelection) {
                mDrawerList.setSelection(position);
                isSelection = true;
            }
            IVLCVout ivlcVout = mService.getVLCVout();
            ivlcVout.setVideoView(mVideoView);
            ivlcVout.attachViews(this);
            mService.playMedia(mrl);
            title.setText(mTitle);
            setEpgInfo();
            enableButtons();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * Stops the stream and detaches the surface; any exception, such as when no service is bound
     * yet, is logged and ignored.
     */
    private void releasePlayer() {
        try {
            mService.stop();
            IVLCVout ivlcVout = mService.getVLCVout();
            ivlcVout.detachViews();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height,
                                 int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        // Empty layouts are ignored, so the last real geometry stays in effect.
        if (width * height == 0)
            return;

        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;

        updateVideoSurfaces();
    }

    /**
     * Turns a drag into a volume change relative to the touch-down level. Example: range 1080, max
     * 15 and a move of -108 px give +1.5, so a level of 7 becomes 8.5 and volume 8 is set; the
     * fraction stays in mVol.
     */
    private void doVolumeTouch(float vertical_move) {
        // Once a gesture has changed brightness, it cannot switch to volume before the finger
        // lifts.
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME)
            return;

        final float modifier = -(vertical_move / mSurfaceYDisplayRange * mAudioMax);
        mVol += modifier;
        final int position = (int) Math.min(Math.max(mVol, 0), mAudioMax);
        if (modifier != 0f)
            setAudioVolume(position);
    }

    private void setAudioVolume(int volume) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // If the level did not take, it is set again with FLAG_SHOW_UI so the system volume panel
        // shows.
        if (volume != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        mTouchAction = TOUCH_VOLUME;
        // Example: level 8 of 15 gives 8 * 100 / 15 = 53 in integer division, shown as "53%".
        int percent = volume * 100 / mAudioMax;
        String scale = Integer.toString(percent) + '%';
        showInfoWithVerticalBar(scale, 1000, percent, true);
    }

    /**
     * Runs once, on the first brightness gesture: it starts from the window brightness, or from
     * 0.6 when the window follows the system value (-1).
     */
    private void initBrightnessTouch() {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            float brightnesstemp;
            if (lp.screenBrightness != -1f)
                brightnesstemp = lp.screenBrightness;
            else
                brightnesstemp = 0.6f;
            final ContentResolver resolver = getContentResolver();
            try {
                // When automatic brightness is on, it is switched to manual so window brightness
                // changes take effect, and the previous level is kept scaled to 0..1 from the
                // 0..255 setting; onDestroy restores both.
                if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(resolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    mRestoreAutoBrightness = Settings.System.getInt(
                            resolver, Settings.System.SCREEN_BRIGHTNESS) / 255f;
                } else if (brightnesstemp == 0.6f)
                    brightnesstemp = Settings.System.getInt(resolver,
                            Settings.System.SCREEN_BRIGHTNESS) / 255f; // Initialize with current screen brightness
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Applies the start level to the window and marks the setup as done.
            lp.screenBrightness = brightnesstemp;
            getWindow().setAttributes(lp);
            mIsFirstBrightnessGesture = false;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * On Marshmallow and later, changing system settings needs write permission; without it the
     * settings screen opens and brightness stays unchanged, and because the first-gesture flag
     * stays set, setup is tried again on the next gesture.
     */
    private void doBrightnessTouch(float vertical_move) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS)
            return;
        if (mIsFirstBrightnessGesture) {
            if (Utils.isMarshMallowOrLater()) {
                if (Settings.System.canWrite(this)) {
                    initBrightnessTouch();
                } else {
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "error starting permission intent", e);
                    }
                }
            } else initBrightnessTouch();
        }
        if (Utils.isMarshMallowOrLater()) {
            if (Settings.System.canWrite(this)) {
                mTouchAction = TOUCH_BRIGHTNESS;
                changeBrightness(-vertical_move / mSurfaceYDisplayRange);
            }
        } else {
            mTouchAction = TOUCH_BRIGHTNESS;
            changeBrightness(-vertical_move / mSurfaceYDisplayRange);
        }
    }

    /**
     * Adds the delta to the window brightness and clamps it to 0.01..1 so the screen never goes
     * fully dark. Example: 0.5 and a -216 px move over a 1080 px range give 0.7, shown as "70%".
     */
    private void changeBrightness(float delta) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float brightness = lp.screenBrightness;
        brightness += delta;
        brightness = Math.min(Math.max(brightness, 0.01f), 1f);
        setWindowBrightness(brightness);
        int percent = Math.round(brightness * 100);
        String scale = percent + "%";
        showInfoWithVerticalBar(scale, 1000, percent, false);
    }

    private void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    /**
     * Shows the volume or brightness icon and colour with the percentage; the progress view's
     * layout weight is set to the percent so its height follows the level.
     */
    private void showInfoWithVerticalBar(String text, int showTime, int barNewHeight, boolean isVolume) {
        if (isVolume) {
            mIcon_scale.setImageResource(R.drawable.ic_volume);
            mVerticalBarProgress.setBackgroundResource(R.color.primary);
        } else {
            mIcon_scale.setImageResource(R.drawable.ic_brightness);
            mVerticalBarProgress.setBackgroundResource(R.color.brightness);
        }
        mTextScale.setText(text);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVerticalBarProgress.getLayoutParams();
        layoutParams.weight = barNewHeight;
        mVerticalBarProgress.setLayoutParams(layoutParams);
        mVerticalBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the current programme and its elapsed seconds, then starts a worker that moves the bar
     * forward each second and, when it reaches the end, calls this method again for the next
     * programme. Example: a programme started 15 minutes ago shows progress 900.
     */
    private void setEpgInfo() {
        if (iptvApp.get().TvList != null) {
            final String channelId = Utils.getChannelId(mTitle);
            if (channelId != null) {
                viewEpg.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                info = Utils.getEpgInfo(this, channelId);

                if (info.getName() != null) {
                    pbEpg.setMax(info.getMax());
                    // The cast applies to the millisecond difference before the division by 1000.
                    pbEpg.setProgress((int) (calendar.getTimeInMillis() - info.getStart()) / 1000);
                    titleEpg.setText(info.getTime() + "  " + info.getName());
                    new Thread(new Runnable() {
                        public void run() {
                            refresh();
                            while (progressStatus < info.getMax() && !dismiss) {
                                progressStatus = tickProgress();
                                handler.post(new Runnable() {
                                    public void run() {
                                        pbEpg.setProgress(progressStatus);
                                    }
                                });
                            }
                            if (!dismiss) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        progressStatus = 0;
                                        setEpgInfo();
                                    }
                                });
                            }
                        }

                        private void refresh() {
                            // Holding dismiss true for 1.3 s lets an earlier worker, which checks
                            // it at least once a second, see it and end before this one starts its
                            // loop.
                            dismiss = true;
                            try {
                                Thread.sleep(1300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            dismiss = false;
                            if (!iptvApp.get().isEnableEPG()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewEpg.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }

                        private int tickProgress() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Calendar calendar = Calendar.getInstance();
                            return (int) (calendar.getTimeInMillis() - info.getStart()) / 1000;
                        }
                    }).start();
                } else {
                    // No programme for this channel: any running worker is stopped and the guide
                    // line is hidden.
                    dismiss = true;
                    viewEpg.setVisibility(View.GONE);
                }
            } else {
                dismiss = true;
                viewEpg.setVisibility(View.GONE);
            }
        } else {
            viewEpg.setVisibility(View.GONE);
        }
    }

    /**
     * The programme view currently shown, created again on each open and on configuration changes.
     */
    private ViewTvProgramm epg;

    /**
     * Rebuilds both lists on a background thread and sets searchEPG only when done, which onClick
     * checks before opening the view. One rebuild runs at a time, and it fills new lists, so a
     * guide view keeps reading the ones it was given.
     */
    private synchronized void getChannelsEPG() {
        if (iptvApp.get().TvList != null) {
            searchEPG = false;
            ArrayList<Channel> channelsEPG = new ArrayList<>(), channelsEPGAll = new ArrayList<>();
            // Sorts the guide channels in place; the binary search below relies on this same
            // ordering.
            Collections.sort(iptvApp.get().TvList.channels);
            for (XmlTvParser.XmlTvChannel c : iptvApp.get().TvList.channels) {
                channelsEPGAll.add(new Channel(c.displayName, 0, c.id, iptvApp.get().db.getLogo().findImg(c.displayName.trim()), false, ColorGenerator.MATERIAL.getRandomColor()));
            }
            for (Channel c : channels) {
                boolean add = false;
                // Skips a playlist channel when a channel already matched has a name containing
                // its name, ignoring case: once "News HD" is matched, "News" is skipped.
                for (Channel e : channelsEPG) {
                    if (e.getName().toLowerCase().indexOf(c.getName().toLowerCase()) != -1) {
                        add = true;
                        break;
                    }
                }
                if (!add) {
                    // The probe has only the playlist name set; a negative index means no guide
                    // channel matched.
                    int index = Collections.binarySearch(iptvApp.get().TvList.channels, new XmlTvParser.XmlTvChannel("", c.getName()));
                    if (index > -1) {
                        channelsEPG.add(new Channel(c.getName(), 0, iptvApp.get().TvList.channels.get(index).id, c.getImg(), false, ColorGenerator.MATERIAL.getRandomColor()));
                    }
                }
            }
            this.channelsEPG = channelsEPG;
            this.channelsEPGAll = channelsEPGAll;
            searchEPG = true;
        }
    }

    /**
     * Fades the overlays to fully shown or hidden; showing also schedules the next auto-hide.
     */
    private void showOverlayTimeout(boolean show) {
        controlsView.animate().alpha(show ? 1.0f : 0.0f);
        viewTitle.animate().alpha(show ? 1.0f : 0.0f);
        viewEpg.animate().alpha(show ? 1.0f : 0.0f);
        if (show)
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus hides the bars after 300 ms; losing it cancels any pending hide.
        if (hasFocus) {
            delayedHide(INITIAL_HIDE_DELAY);
        } else {
            mHideHandler.removeMessages(0);
        }
    }

    /**
     * Removes any pending hide first, so only the most recent schedule fires.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeMessages(0);
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * Immersive mode keeps the bars hidden until the user swipes from an edge; the visibility
     * listener then fades the overlays out.
     */
    private void hideSystemUI() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Keeps the layout flags while showing the bars, so the content does not resize when they
     * appear.
     */
    private void showSystemUI() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Main-thread handler whose single message type hides the system bars.
     */
    private final Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSystemUI();
        }
    };

    /**
     * nextSize walks these values in order by incrementing and wraps after SURFACE_ORIGINAL, so
     * they have to stay consecutive with ORIGINAL highest.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
}
