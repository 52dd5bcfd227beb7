/*
 * Static helpers for an IPTV player built around app-wide state in iptvApp.get(). A country list
 * embedded as JSON is parsed once with Gson into two parallel arrays: names for display, and codes
 * that build the guide download address from the saved position. Guide lookups walk the loaded
 * TvList, finding a channel id by name or the programme airing now after a shift of some hours.
 * Day arithmetic picks the seven days the guide tabs cover, and the rest copy files, convert
 * units, recolour widgets, toggle the ad view and size grids.
 */
package com.zallalio.iptv_player.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.EpgInfo;
import com.zallalio.xmltv.XmlTvParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utils {

    /**
     * Parses the countries only on the first call. A non-null countryArray is taken to mean
     * codeArray is filled too, so both are always assigned together here and in urlTvProgram.
     * Index i in both arrays is the same country, in the JSON's order.
     */
    public static String[] name_tv_source() {
        if (countryArray == null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Country>>() {
            }.getType();
            List<Country> list = gson.fromJson(countries, type);

            countryArray = new String[list.size()];
            codeArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Country country = list.get(i);
                codeArray[i] = country.code;
                countryArray[i] = country.name;
            }
        }
        return countryArray;
    }


    /**
     * Returns the time_shift array entry at position. getEpgInfo parses that entry as whole hours,
     * so entries must be integer text such as "-2" or "3"; a position outside the array throws.
     */
    public static String timeShiftPosition(Context ctx, int position) {
        return ctx.getResources().getStringArray(R.array.time_shift)[position];
    }

    /**
     * Fills the same cache as name_tv_source when it is still empty, then takes the code at the
     * saved programme position. That position therefore indexes the list name_tv_source returns.
     */
    public static String urlTvProgram() {
        if (countryArray == null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Country>>() {
            }.getType();
            List<Country> list = gson.fromJson(countries, type);

            countryArray = new String[list.size()];
            codeArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Country country = list.get(i);
                codeArray[i] = country.code;
                countryArray[i] = country.name;
            }
        }

        return "http://epg.koditvepg2.com/" + codeArray[iptvApp.get().getPositionProgram()] + "/guide.xml.gz";
    }

    public static boolean isMarshMallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * The cast truncates: 10 dp at density 1.5 gives 15, and 1 dp at density 0.75 gives 0.
     */
    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static boolean isCheckProgram(String toString) {
        return !iptvApp.get().getLastLoad().equals(toString);
    }

    /**
     * Requires equal length plus case-insensitive containment, which for ordinary names amounts to
     * a case-insensitive whole-name match: "bbc one" finds "BBC One", but "BBC" does not. The
     * first match in TvList order wins; a null name or no match returns null.
     */
    public static String getChannelId(String channelName) {
        if (channelName != null)
            for (XmlTvParser.XmlTvChannel ch : iptvApp.get().TvList.channels) {
                if ((channelName.length() == ch.displayName.length())
                        && (ch.displayName.toLowerCase().indexOf(channelName.toLowerCase()) != -1)) {
                    return ch.id;
                }
            }
        return null;
    }


    /**
     * Each programme of the channel is shifted by the time-shift hours and tested with strict
     * before/after, so one starting exactly now is not chosen, and the first hit wins. With no
     * hit, or if anything throws, title and time stay null and the numbers stay 0, apart from
     * values set before the failure.
     */
    public static EpgInfo getEpgInfo(Context ctx, String id) {
        String title = null, time = null;
        int percent = 0, duration =0;
        try {
            Calendar now = Calendar.getInstance();
            ArrayList<XmlTvParser.XmlTvProgram> listCh= new ArrayList<>();
            // Programmes go through XmlTvProgram.copy, and the shift below is applied to the
            // entries held in listCh.
            for (XmlTvParser.XmlTvProgram prog : iptvApp.get().TvList.programs) {
                if (prog.channelId.equals(id))
                    listCh.add(XmlTvParser.XmlTvProgram.copy(prog));
            }
            // Shift program times by the configured number of hours and find the one airing now
            int pos = Integer.parseInt(timeShiftPosition(ctx, iptvApp.get().getPositionTimeShift()));
            for (XmlTvParser.XmlTvProgram prog : listCh) {
                prog.startTime.add(Calendar.HOUR, pos);
                prog.endTime.add(Calendar.HOUR, pos);
                if (prog.startTime.before(now) && prog.endTime.after(now)) {
                    title = prog.title;
                    try {
                        percent = (int) prog.startTime.getTimeInMillis();
                        duration = (int) prog.endTime.getTimeInMillis();
                    }catch (Exception ignored){}
                    try {
                        // Formats the shifted start as 24-hour HH:mm, so 9:05 becomes "09:05".
                        time = String.format("%02d:%02d", prog.startTime.get(Calendar.HOUR_OF_DAY), prog.startTime.get(Calendar.MINUTE));
                    }catch (Exception ignored){}
                    break;
                }
            }
        } catch (Exception ignored) {}
        return new EpgInfo(title, time, percent, duration);
    }

    /**
     * The result keeps the dot and follows only the last one: "clip.mp4" gives ".mp4", "a.tar.gz"
     * gives ".gz", and a name without a dot gives an empty string.
     */
    public static String getFileExtension(String filename) {
        int dotIndex = filename.lastIndexOf(".");
        return dotIndex != -1 ? filename.substring(dotIndex, filename.length()) : "";
    }

    /**
     * Try-with-resources closes both streams even when the transfer throws. FileOutputStream
     * creates dst or truncates its existing content.
     */
    public static void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * The first of the seven days the guide's weekday tabs show, as a guideDay number: the
     * programmes' first day, moved on toward today while they go on past seven days. The
     * programmes are in time order and not yet moved by timeShift hours.
     */
    public static long firstGuideDay(List<XmlTvParser.XmlTvProgram> programs, int timeShift) {
        if (programs.isEmpty()) return 0;
        long first = guideDay(programs.get(0).startTime, timeShift);
        long last = guideDay(programs.get(programs.size() - 1).startTime, timeShift);
        // Example with no shift, programmes on days 19000 to 19010 and today 19005: max(19000,
        // min(19005, 19004)) = 19004, so the tabs cover 19004 to 19010. For a guide of days 19000
        // to 19004, last - 6 falls before the first day, so the result is 19000. Today is taken
        // with no shift.
        return Math.max(first, Math.min(guideDay(Calendar.getInstance(), 0), last - 6));
    }

    /** Days since 1970 on the calendar's own clock, at the time moved by timeShift hours. */
    public static long guideDay(Calendar time, int timeShift) {
        // Adds the shift, then the zone's offset at that instant, so the division counts local
        // days. At UTC+2, 23:30 local is 21:30 UTC and stays on that local day; a shift of 1 moves
        // it to 00:30 of the next day. The long literal keeps the product from overflowing int.
        long millis = time.getTimeInMillis() + timeShift * 3600000L;
        return (millis + time.getTimeZone().getOffset(millis)) / 86400000L;
    }

    /**
     * Any text Integer.parseInt rejects gives false, including "1.5" and values beyond int range
     * such as "3000000000".
     */
    public static boolean isInteger(String toString) {
        try {
            Integer.parseInt(toString);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True once at least 160000 ms (160 seconds) have passed since iptvApp's timeWork, read as a
     * System.currentTimeMillis value.
     */
    public static boolean isMinuteAgo() {
        return (System.currentTimeMillis() - iptvApp.get().timeWork) >= 160000;
    }

    public static void setDividerColor(NumberPicker picker, int color) {
        // NumberPicker has no public API for the divider, so replace its private drawable via reflection
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // Only the first field named mSelectionDivider is replaced. When no such field exists, the
        // picker keeps its divider and nothing is reported.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Tints the theme's multiple-choice check mark, using disabledColor when disabled and selected
     * when enabled. Any exception is swallowed and the view keeps its old drawable.
     */
    public static void setColorTextCheckBox(Context ctx, AppCompatCheckedTextView checkedTextView, int disabledColor, int selected) {
        try {
            final int[] ATTRS = new int[]{android.R.attr.listChoiceIndicatorMultiple};
            Context context = new ContextThemeWrapper(ctx, R.style.AppTheme);
            Drawable d;
            final TypedArray a = context.getTheme().obtainStyledAttributes(ATTRS);
            try {
                d = ContextCompat.getDrawable(context, a.getResourceId(0, 0));
            } finally {
                a.recycle();
            }
            if (d != null) {
                // mutate gives this drawable its own state, so tinting it does not change other
                // drawables loaded from the same resource.
                d = d.mutate();

                // A state list uses the first row that matches, so a view that is not enabled gets
                // disabledColor and every enabled view gets selected.
                ColorStateList csl = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled},
                        },
                        new int[]{
                                disabledColor,
                                selected
                        }
                );

                d = DrawableCompat.wrap(d);
                DrawableCompat.setTintList(d, csl);

                checkedTextView.setCheckMarkDrawable(d);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Visibility always follows show. Only type 1 also records the state in isAdShow; other types
     * change the view without touching that flag.
     */
    public static void showAd(boolean show, int type) {
        if (show) {
            iptvApp.get().mAdView.setVisibility(View.VISIBLE);
            if (type==1)
                iptvApp.get().isAdShow = true;
        } else {
            iptvApp.get().mAdView.setVisibility(View.GONE);
            if (type==1)
                iptvApp.get().isAdShow = false;
        }
    }

    /**
     * Counts how many items of the width dimension resource fit across the screen, rounding down,
     * but never fewer than defaultItems. For example, a 1080 px screen with 300 px items fits 3,
     * so a default of 4 returns 4.
     */
    public static int getItemsCount(Context ctx, int defaultItems, int width) {
        int itemWidth = ctx.getResources().getDimensionPixelSize(width);
        int screenWidthPixels = ctx.getResources().getDisplayMetrics().widthPixels;
        int count = (int) Math.floor((double) screenWidthPixels / (double) itemWidth);
        return count > defaultItems ? count : defaultItems;
    }

    public class Country {
        public String name, code;
    }

    /**
     * Caches shared by name_tv_source and urlTvProgram; both stay null until either method runs.
     */
    private static String[] countryArray, codeArray;
    private static String countries = "[{\"name\":\"Albania\",\"code\":\"AL\"},{\"name\":\"Argentina\",\"code\":\"AR\"},{\"name\":\"Australia\",\"code\":\"AU\"},{\"name\":\"Austria\",\"code\":\"AT\"},{\"name\":\"Belgium\",\"code\":\"BE\"},{\"name\":\"Bulgaria\",\"code\":\"BG\"},{\"name\":\"Bosnia and Herz.\",\"code\":\"BA\"},{\"name\":\"Brazil\",\"code\":\"BR\"},{\"name\":\"Canada\",\"code\":\"CA\"},{\"name\":\"China\",\"code\":\"CN\"},{\"name\":\"Croatia\",\"code\":\"HR\"},{\"name\":\"Czech Rep.\",\"code\":\"CZ\"},{\"name\":\"Denmark\",\"code\":\"DK\"},{\"name\":\"Dominican Rep.\",\"code\":\"DO\"},{\"name\":\"Egypt\",\"code\":\"EG\"},{\"name\":\"Finland\",\"code\":\"FI\"},{\"name\":\"France\",\"code\":\"FR\"},{\"name\":\"Germany\",\"code\":\"DE\"},{\"name\":\"Georgia\",\"code\":\"GE\"},{\"name\":\"Greece\",\"code\":\"GR\"},{\"name\":\"Hungary\",\"code\":\"HU\"},{\"name\":\"Iceland\",\"code\":\"IS\"},{\"name\":\"India\",\"code\":\"IN\"},{\"name\":\"Ireland\",\"code\":\"IE\"},{\"name\":\"Israel\",\"code\":\"IL\"},{\"name\":\"Italy\",\"code\":\"IT\"},{\"name\":\"Japan\",\"code\":\"JP\"},{\"name\":\"Kazakhstan\",\"code\":\"KZ\"},{\"name\":\"Kosovo\",\"code\":\"XK\"},{\"name\":\"Latvia\",\"code\":\"LV\"},{\"name\":\"Lithuania\",\"code\":\"LT\"},{\"name\":\"Luxembourg\",\"code\":\"LU\"},{\"name\":\"Macedonia\",\"code\":\"MK\"},{\"name\":\"Mexico\",\"code\":\"MX\"},{\"name\":\"Montenegro\",\"code\":\"ME\"},{\"name\":\"Netherlands\",\"code\":\"NL\"},{\"name\":\"New Zealand\",\"code\":\"NZ\"},{\"name\":\"Norway\",\"code\":\"NO\"},{\"name\":\"Pakistan\",\"code\":\"PK\"},{\"name\":\"Philippines\",\"code\":\"PH\"},{\"name\":\"Portugal\",\"code\":\"PT\"},{\"name\":\"Poland\",\"code\":\"PL\"},{\"name\":\"Puerto Rico\",\"code\":\"PR\"},{\"name\":\"Romania\",\"code\":\"RO\"},{\"name\":\"Russia\",\"code\":\"RU\"},{\"name\":\"Saudi Arabia\",\"code\":\"SA\"},{\"name\":\"Serbia\",\"code\":\"RS\"},{\"name\":\"Slovakia\",\"code\":\"SK\"},{\"name\":\"Slovenia\",\"code\":\"SI\"},{\"name\":\"Spain\",\"code\":\"ES\"},{\"name\":\"Switzerland\",\"code\":\"CH\"},{\"name\":\"Sweden\",\"code\":\"SE\"},{\"name\":\"Taiwan\",\"code\":\"TW\"},{\"name\":\"Thailand\",\"code\":\"TH\"},{\"name\":\"Turkey\",\"code\":\"TR\"},{\"name\":\"United Kingdom\",\"code\":\"GB\"},{\"name\":\"United States\",\"code\":\"US\"},{\"name\":\"United Arab Emirates\",\"code\":\"AE\"},{\"name\":\"Ukraine\",\"code\":\"UA\"},{\"name\":\"Vietnam\",\"code\":\"VN\"}]";
}
