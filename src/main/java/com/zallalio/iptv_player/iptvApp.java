/*
 * Holds process-wide state for the app through a static instance, which get() returns; that
 * instance is set in onCreate, so get() returns null before then. onCreate builds the DBHelper,
 * loads the default SharedPreferences and creates an initial CastConnected. Public fields such as
 * the TV listing, player list, service connection and ad view are read and written directly by
 * other code, without synchronization. Each preference is a getter and setter pair over one key
 * with a fixed default. Every setter calls commit(), which writes to disk synchronously and blocks
 * the calling thread until the write finishes.
 */
package com.zallalio.iptv_player;

import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.google.android.gms.ads.AdView;
import com.zallalio.database.DBHelper;
import com.zallalio.iptv_player.model.CastConnected;
import com.zallalio.iptv_player.model.InfoPlayer;
import com.zallalio.xmltv.XmlTvParser;

import java.util.ArrayList;

import org.videolan.libvlc.util.VLCUtil;

public class iptvApp extends Application {

    /**
     * Assigned in onCreate and never cleared, so it lives as long as the process.
     */
    private static iptvApp instance;
    private SharedPreferences preferences;
    private static final String DESCRIP_KEY = "description";
    private static final String DATE_KEY = "date";
    private static final String DATE_KEY2 = "date2";
    private static final String DISABLE_KEY = "disable_key";
    private static final String NUMERIC_KEY = "numeric";
    private static final String DATE_URL = "url";
    private static final String PROGRAM_KEY = "program";
    private static final String OFFERT_KEY = "offerkey";
    private static final String TIMESHIFT_KEY = "timeshift";
    private static final String ERROR_LOAD_KEY = "errorload";
    private static final String TYPE = "type";
    private static final String PLAYER_KEY = "player";
    /**
     * Shared in-memory state, lost when the process dies and not guarded against concurrent
     * access.
     */
    public XmlTvParser.TvListing TvList;
    public ArrayList<InfoPlayer> listPlayers = new ArrayList<>();
    public ServiceConnection serviceConnection;
    public DBHelper db;
    public CastConnected castRoute;
    public boolean isDownloadTVprogram;
    public Boolean isAdShow=false;
    public long timeWork;
    public AdView mAdView;

    public static iptvApp get() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded before any app code needs them.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before the database and preferences exist, so get() callers
        // reached during the next lines would see null fields.
        instance = this;
        db = new DBHelper(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts with an initial CastConnected built from two nulls and false.
        castRoute = new CastConnected(null,null,false);

    }

    /**
     * Keeps a single Bundle in memory only; it is not saved with the preferences and does not
     * survive process death.
     */
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    private Bundle bundle;


    /**
     * Picks "soxr" when machine specs are unavailable or there are more than two processors,
     * otherwise "ugly". So a quad-core device gets soxr and a dual-core one gets ugly.
     */
    private static String getResampler() {
        VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
        return (m == null || m.processors > 2)
                ? "soxr"
                : "ugly";
    }

    /**
     * Stores the URL string under the "url" key, and getLastUrl returns "" until this has been
     * called.
     */
    public void setLastUrl(String date) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DATE_URL, date);
        editor.commit();
    }

    public String getLastUrl() {
        return preferences.getString(DATE_URL, "");
    }

    /**
     * Uses key "date2", which is separate from the DATE_KEY constant.
     */
    public void setLastLoad(String date) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DATE_KEY2, date);
        editor.commit();
    }

    public String getLastLoad() {
        return preferences.getString(DATE_KEY2, "");
    }

    public void setPositionProgram(int position) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PROGRAM_KEY, position);
        editor.commit();
    }

    /**
     * Defaults to 0 when no position has been saved.
     */
    public int getPositionProgram() {
        return preferences.getInt(PROGRAM_KEY, 0);
    }

    //оффер
    public void noShowProOffert() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(OFFERT_KEY, false);
        editor.commit();
    }

    /**
     * True until noShowProOffert stores false, and no method in this class sets it back to true.
     */
    public boolean isShowProOffert() {
        return preferences.getBoolean(OFFERT_KEY, true);
    }

    public void setPositionTimeShift(int position) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TIMESHIFT_KEY, position);
        editor.commit();
    }

    public int getPositionTimeShift() {
        // Defaults to 12 when no time-shift position has been saved.
        return preferences.getInt(TIMESHIFT_KEY, 12);
    }

    public void setErrorLoad(boolean isError) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ERROR_LOAD_KEY, isError);
        editor.commit();
    }

    public boolean isErrorLoad() {
        return preferences.getBoolean(ERROR_LOAD_KEY, false);
    }

    /**
     * Persisted under the generic key "type", which defaults to true.
     */
    public void setAutoFit(boolean isAutoFit) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TYPE, isAutoFit);
        editor.commit();
    }

    public boolean isAutoFit() {
        return preferences.getBoolean(TYPE, true);
    }


    public void setDescrTVprogram(boolean isDescr) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DESCRIP_KEY, isDescr);
        editor.commit();
    }

    /**
     * Defaults to true, so descriptions are on until turned off.
     */
    public boolean isDescrTVprogram() {
        return preferences.getBoolean(DESCRIP_KEY, true);
    }

    //программа передач
    public void setDisableEPG(boolean isEnable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DISABLE_KEY, isEnable);
        editor.commit();
    }

    public boolean isEnableEPG() {
        return preferences.getBoolean(DISABLE_KEY, true);
    }

    ///нумерация тв
    public void setNumeringChannel(boolean isNumeric) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(NUMERIC_KEY, isNumeric);
        editor.commit();
    }

    /**
     * Defaults to true, and ChannelAdapter reads it to decide whether to prefix names with channel
     * numbers.
     */
    public boolean isNumeringChannel() {
        return preferences.getBoolean(NUMERIC_KEY, true);
    }

    ///номер плеера
    public void setPositionPlayer(int playerCode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PLAYER_KEY, playerCode);
        editor.commit();
    }

    /**
     * Returns the saved player code, or 0 when none has been stored.
     */
    public int getPositionPlayer() {
        return preferences.getInt(PLAYER_KEY, 0);
    }

}
