/*
 * Shows the programme guide of one channel as day tabs in a full-screen dialog; ViewTvProgramm
 * opens it in portrait. It takes the channel from ViewTvProgramm's static name and channelId when
 * its view is created, so they must be set before show is called, and changing them later does not
 * refresh a dialog that is already open. The view builds the guide once. It collects the channel's
 * programs, shifts them by the chosen hour offset, files them by weekday into dayChannel and gives
 * each non-empty day a tab in the pager.
 */
package com.zallalio.iptv_player.widgets;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.ui.fragments.TvItem;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.xmltv.XmlTvParser;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class detailEpgDialog extends DialogFragment {
    public static final String PROGRAM = "program";
    /**
     * Copied from ViewTvProgramm's statics in onCreateView; name becomes the title.
     */
    String channelId, name;
    /**
     * Seven weekday program lists with Monday at index 0, filled by sotrDayWeek.
     */
    ArrayList<ArrayList<XmlTvParser.XmlTvProgram>> dayChannel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ThemeTranslucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_epg, container);
        // Read when the view is built, so a recreated dialog shows whatever channel the statics
        // hold at that moment.
        name =  ViewTvProgramm.name;
        channelId = ViewTvProgramm.channelId;

        final TextView title = (TextView) view.findViewById(R.id.title);
        final ImageButton backImage = (ImageButton) view.findViewById(R.id.back);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes 200 ms after the press, allowing state loss because the activity may have
                // saved its state in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        detailEpgDialog.this.dismissAllowingStateLoss();
                    }
                }, 200);
            }
        });
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);

        // Without a channel, the dialog shows only its header and an empty pager.
        if(channelId!=null) {
            try {
                title.setText(name);

                int timeShift = 0;
                Calendar currentTime, startTime;
                currentTime = Calendar.getInstance();
                startTime = Calendar.getInstance();
                ArrayList<XmlTvParser.XmlTvProgram> listProgAll = new ArrayList<>();
                // Scans the whole app-wide guide; only copies of this channel's programs are
                // shifted and split.
                for (XmlTvParser.XmlTvProgram xmlTvProgram : iptvApp.get().TvList.programs) {
                    if (xmlTvProgram.channelId.equals(channelId)) {
                        XmlTvParser.XmlTvProgram p = XmlTvParser.XmlTvProgram.copy(xmlTvProgram);
                        listProgAll.add(p);
                    }
                }
                Collections.sort(listProgAll);
                dayChannel = new ArrayList<>();
                ArrayList<XmlTvParser.XmlTvProgram> day1 = new ArrayList<>();
                dayChannel.add(day1);
                ArrayList<XmlTvParser.XmlTvProgram> day2 = new ArrayList<>();
                dayChannel.add(day2);
                ArrayList<XmlTvParser.XmlTvProgram> day3 = new ArrayList<>();
                dayChannel.add(day3);
                ArrayList<XmlTvParser.XmlTvProgram> day4 = new ArrayList<>();
                dayChannel.add(day4);
                ArrayList<XmlTvParser.XmlTvProgram> day5 = new ArrayList<>();
                dayChannel.add(day5);
                ArrayList<XmlTvParser.XmlTvProgram> day6 = new ArrayList<>();
                dayChannel.add(day6);
                ArrayList<XmlTvParser.XmlTvProgram> day7 = new ArrayList<>();
                dayChannel.add(day7);

                // Hour offset from the time-shift setting; if it is not a number, parseInt throws
                // and the outer catch leaves the pager empty.
                timeShift = Integer.parseInt(Utils.timeShiftPosition(getActivity(),iptvApp.get().getPositionTimeShift()));
                long firstDay = Utils.firstGuideDay(listProgAll, timeShift);
                //Сортировка массива каналов по дям недели
                for (XmlTvParser.XmlTvProgram xmlTvProgram : listProgAll) {
                    // A negative shift can move a program to the day before, e.g. timeShift -3
                    // turns a 01:00 start into 22:00, and filing below uses the shifted time.
                    xmlTvProgram.startTime.add(Calendar.HOUR, timeShift);
                    xmlTvProgram.endTime.add(Calendar.HOUR, timeShift);
                    // select stays the current time unless a program spans now; then it refers to
                    // that program's shifted start.
                    if (xmlTvProgram.startTime.before(currentTime) && xmlTvProgram.endTime.after(currentTime))
                        startTime = xmlTvProgram.startTime;
                    // A weekday tab holds one date, so only seven days get tabs.
                    long day = Utils.guideDay(xmlTvProgram.startTime, 0) - firstDay;
                    if (day >= 0 && day < 7)
                        sotrDayWeek(xmlTvProgram, xmlTvProgram.startTime.get(Calendar.DAY_OF_WEEK));
                }
                int pos = 0;
                String posCh = "";
                FragmentPagerItems pages = new FragmentPagerItems(getActivity());
                // One tab per non-empty weekday, each given that day's list and the select time,
                // titled day.month: day 9 of month 11 gives "9.11".
                for (ArrayList<XmlTvParser.XmlTvProgram> day : dayChannel) {
                    if (day.size() != 0) {
                        Bundle args = new Bundle();
                        args.putSerializable(PROGRAM, day);
                        args.putSerializable("select", startTime);
                        String data = day.get(0).startTime.get(Calendar.DAY_OF_MONTH) + "." + (day.get(0).startTime.get(Calendar.MONTH) + 1);
                        // Matching on the day of the month alone picks today's tab.
                        if (currentTime.get(Calendar.DAY_OF_MONTH) == (day.get(0).startTime.get(Calendar.DAY_OF_MONTH)))
                            posCh = data;
                        pages.add(FragmentPagerItem.of(data, TvItem.class, args));
                    }
                }
                try {
                    SimpleDateFormat  sdf = new SimpleDateFormat("dd.MM.yyyy");
                    int year = currentTime.get(Calendar.YEAR);
                    // Puts the tabs in calendar order by parsing each title with the current year
                    // appended, so "9.2" comes before "1.3"; if parsing throws, the titles are
                    // compared as numbers.
                    Collections.sort(pages, new Comparator<FragmentPagerItem>() {
                        @Override
                        public int compare(FragmentPagerItem fragment, FragmentPagerItem t1) {
                            try {
                                Date f1 = sdf.parse(fragment.getTitle().toString()+"."+year);
                                Date f2 = sdf.parse(t1.getTitle().toString() + "." + year);
                                return f1.compareTo(f2);
                            } catch (Exception e) {
                                return Double.compare(Double.parseDouble(fragment.getTitle().toString()),
                                        Double.parseDouble(t1.getTitle().toString()));
                            }
                        }
                    });
                    // pos stays 0 when no tab matches today.
                    for (int j = 0; j < pages.size(); j++)
                        if (pages.get(j).getTitle().toString().equals(posCh))
                            pos = j;
                } catch (Exception e) {
                }
                // The adapter and pages are built once per view creation and are not refreshed
                // afterwards.
                viewPager.setAdapter(new FragmentPagerItemAdapter(
                        getChildFragmentManager(),pages));
                viewPagerTab.setViewPager(viewPager);
                // Opens on today's tab.
                viewPager.setCurrentItem(pos);

            } catch (Exception e) {}
        }

        return view;
    }

    // Puts the program into the list of its weekday, Monday first
    private void sotrDayWeek(XmlTvParser.XmlTvProgram xmlTvProgram, int day) {
        // Calendar numbers Sunday as 1, yet it is filed at index 6 after Saturday; every
        // DAY_OF_WEEK value has a case.
        switch (day) {
            case Calendar.MONDAY:
                dayChannel.get(0).add(xmlTvProgram);
                break;
            case Calendar.TUESDAY:
                dayChannel.get(1).add(xmlTvProgram);
                break;
            case Calendar.WEDNESDAY:
                dayChannel.get(2).add(xmlTvProgram);
                break;
            case Calendar.THURSDAY:
                dayChannel.get(3).add(xmlTvProgram);
                break;
            case Calendar.FRIDAY:
                dayChannel.get(4).add(xmlTvProgram);
                break;
            case Calendar.SATURDAY:
                dayChannel.get(5).add(xmlTvProgram);
                break;
            case Calendar.SUNDAY:
                dayChannel.get(6).add(xmlTvProgram);
                break;
        }
    }

 }
