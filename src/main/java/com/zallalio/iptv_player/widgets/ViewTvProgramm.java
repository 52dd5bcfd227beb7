/*
 * Shows a channel list beside a programme guide for the chosen channel, split into day tabs.
 * setData must supply the lists before the dialog is shown. onCreateView then fills the list from
 * listCh or listChAll and picks a layout by orientation. In landscape, showDetails rebuilds the
 * day pages in the embedded pager on each channel click; in portrait, it opens a separate
 * detailEpgDialog instead. The static name and channelId hold the current choice and are what that
 * dialog reads, so they are updated before it is created, and onDismiss closes it together with
 * this one.
 */
package com.zallalio.iptv_player.widgets;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.adapters.ChannelEPGAdapter;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;
import com.zallalio.iptv_player.ui.fragments.TvItem;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.xmltv.XmlTvParser;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ViewTvProgramm extends DialogFragment {
    public static final String PROGRAM = "program";
    /**
     * Static so that detailEpgDialog can read the channel picked here; each list click overwrites
     * it along with channelId.
     */
    public static  String name;
    public static  String channelId;
    ChannelEPGAdapter adapterEpg;
    /**
     * The list behind adapterEpg; its contents are swapped in place between listCh and listChAll,
     * so the adapter keeps the same list object.
     */
    ArrayList<Channel> listAdapter;
    ArrayList<Channel> listCh;
    ArrayList<Channel> listChAll;
    /**
     * Seven program lists, one per weekday with Monday at index 0, rebuilt by every showDetails
     * call.
     */
    ArrayList<ArrayList<XmlTvParser.XmlTvProgram>> dayChannel;
    /**
     * True in landscape, where the guide pager sits beside the list; false in portrait, where the
     * guide opens as a separate dialog.
     */
    boolean mDualPane;
    /**
     * Index in listAdapter of the channel whose URL equals channelId; stays -1 when none matches.
     */
    int mPosition = -1;
    ListView listView;
    FragmentStatePagerItemAdapter adapter;
    ViewPager viewPager;
    SmartTabLayout viewPagerTab;
    /**
     * Day pages held by adapter; showDetails clears and refills this same object.
     */
    FragmentPagerItems pages;
    /**
     * Portrait guide dialog, kept so onDismiss can close it as well.
     */
    private detailEpgDialog detailEpg;

    /**
     * Must be called before the dialog is shown; without the lists it closes at once.
     */
    public void setData(String nameCh, String chId, ArrayList<Channel> listCh, ArrayList<Channel> listChAll) {
        this.name = nameCh;
        this.channelId = chId;
        this.listCh = listCh;
        this.listChAll = listChAll;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ThemeTranslucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_programm, container);
        // Recreated by the system, it was given no lists (setData): it closes, its restored day
        // tabs still finding their pager, and the guide button opens it again.
        if (listCh == null) {
            dismiss();
            return view;
        }
        AppCompatCheckedTextView checkAll = ((AppCompatCheckedTextView) view.findViewById(R.id.checkAll));

        Utils.setColorTextCheckBox(getActivity(),checkAll,Color.WHITE,Color.WHITE);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final ImageButton backImage = (ImageButton) view.findViewById(R.id.back);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is delayed by 200 ms, so the press feedback on the button can show
                // before the dialog closes; by then the activity may have saved its state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewTvProgramm.this.dismissAllowingStateLoss();
                    }
                }, 200);
            }
        });

        listView = (ListView) view.findViewById(R.id.listViewChannels);
        listAdapter = new ArrayList<>();
        // An empty listCh would show nothing, so the all-channels box is forced on and listChAll
        // is shown instead.
        if (listCh.size() == 0) checkAll.setChecked(true);
        if (checkAll.isChecked()) listAdapter.addAll(listChAll);
        else listAdapter.addAll(listCh);
        // Channels are matched on URL because channelId holds a URL; if several match, the last
        // one wins.
        int i = 0;
        for (Channel ch : listAdapter) {
            if (ch.getUrl().equals(channelId))
                mPosition = i;
            i++;
        }
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            this.mDualPane = false;
        else
            this.mDualPane = true;

        adapterEpg = new ChannelEPGAdapter(getActivity(), R.layout.item_drawer, listAdapter);
        listView.setAdapter(adapterEpg);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked as checked only in landscape, where the list stays visible
                // next to the guide.
                if (ViewTvProgramm.this.mDualPane)
                    listView.setItemChecked(position, true);
                // The statics must be updated before showDetails, because both the embedded guide
                // and detailEpgDialog take the channel from them.
                name = listAdapter.get(position).getName();
                channelId = listAdapter.get(position).getUrl();
                showDetails();
            }
        });
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked text view does not toggle itself on click, so the state is flipped
                // here before the list is refilled.
                checkAll.setChecked(!checkAll.isChecked());
                listAdapter.clear();
                if (checkAll.isChecked()) listAdapter.addAll(listChAll);
                else listAdapter.addAll(listCh);
                adapterEpg.notifyDataSetChanged();
                // The old checked index would point at a different channel in the refilled list,
                // so the choice is cleared.
                listView.clearChoices();
            }
        });
        if (mDualPane) {
            title.setText("");
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);

            pages = new FragmentPagerItems(getActivity());
            adapter = new FragmentStatePagerItemAdapter(
                    getChildFragmentManager(), pages) {
                @Override
                public int getItemPosition(Object object) {
                    return POSITION_NONE;
                }
            };
            viewPager.setAdapter(adapter);
            // Fills the pager for the channel passed to setData.
            showDetails();
        }
        else{
            title.setText(getString(R.string.tv_program));
            // With no channel given, portrait shows only the list until a row is clicked.
            if(channelId!=null) {
                detailEpg = new detailEpgDialog();
                detailEpg.show(getActivity().getSupportFragmentManager(), "tv2");
            }
        }
        // Checks the channel found above and scrolls it into view.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(mPosition, true);
        listView.setSelection(mPosition);
        return view;
    }

    /**
     * In landscape, rebuilds the day tabs for channelId in the embedded pager and does nothing
     * while channelId is null; in portrait, opens a new detailEpgDialog that reads the statics.
     */
    void showDetails() {
         if (mDualPane) {
             if(channelId!=null) {
            try {
                int timeShift = 0;
                Calendar currentTime, startTime;
                currentTime = Calendar.getInstance();
                startTime = Calendar.getInstance();
                ArrayList<XmlTvParser.XmlTvProgram> listProgAll = new ArrayList<>();
                // Only programs of this channel are taken from the app-wide guide, each passed
                // through XmlTvProgram.copy so that the hour shift below works on the copy.
                for (XmlTvParser.XmlTvProgram xmlTvProgram : iptvApp.get().TvList.programs) {
                    if (xmlTvProgram.channelId.equals(channelId)) {
                        XmlTvParser.XmlTvProgram p = XmlTvParser.XmlTvProgram.copy(xmlTvProgram);
                        listProgAll.add(p);
                    }
                }
                // Sorted by XmlTvProgram's natural order before splitting, so each day list keeps
                // that order.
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

                // The chosen offset becomes whole hours; if it is not a number, parseInt throws
                // and the outer catch leaves the pager as it was.
                timeShift = Integer.parseInt(Utils.timeShiftPosition(getActivity(),iptvApp.get().getPositionTimeShift()));
                long firstDay = Utils.firstGuideDay(listProgAll, timeShift);
                //Сортировка массива каналов по дям недели
                for (XmlTvParser.XmlTvProgram xmlTvProgram : listProgAll) {
                    // Shifting both ends can move a program past midnight, e.g. timeShift 2 turns
                    // a 23:00 start into 01:00, and the program is then filed under the next day.
                    xmlTvProgram.startTime.add(Calendar.HOUR, timeShift);
                    xmlTvProgram.endTime.add(Calendar.HOUR, timeShift);
                    // The program airing now becomes the "select" time passed to every tab; when
                    // none is airing, select stays the current time.
                    if (xmlTvProgram.startTime.before(currentTime) && xmlTvProgram.endTime.after(currentTime))
                        startTime = xmlTvProgram.startTime;
                    // A weekday tab holds one date, so only seven days get tabs.
                    long day = Utils.guideDay(xmlTvProgram.startTime, 0) - firstDay;
                    if (day >= 0 && day < 7)
                        sotrDayWeek(xmlTvProgram, xmlTvProgram.startTime.get(Calendar.DAY_OF_WEEK));
                }
                int pos = 0;
                String posCh = "";
                // The adapter already holds this pages object, so it is emptied rather than
                // replaced.
                pages.clear();
                for (ArrayList<XmlTvParser.XmlTvProgram> day : dayChannel) {
                    // Weekdays without programs get no tab.
                    if (day.size() != 0) {
                        Bundle args = new Bundle();
                        args.putSerializable(PROGRAM, day);
                        args.putSerializable("select", startTime);
                        // The tab title is day.month without padding: day 5 of month 3 gives
                        // "5.3".
                        String data = day.get(0).startTime.get(Calendar.DAY_OF_MONTH) + "." + (day.get(0).startTime.get(Calendar.MONTH) + 1);
                        // Only the day of the month is compared, so today's tab is the one whose
                        // first program has today's day number.
                        if (currentTime.get(Calendar.DAY_OF_MONTH) == (day.get(0).startTime.get(Calendar.DAY_OF_MONTH)))
                            posCh = data;
                        pages.add(FragmentPagerItem.of(data, TvItem.class, args));
                    }
                }
                try {
                    SimpleDateFormat  sdf = new SimpleDateFormat("dd.MM.yyyy");
                    int year = currentTime.get(Calendar.YEAR);
                    // The tabs were added Monday first; this puts them in date order by appending
                    // the current year to each title and parsing it, so "5.3" sorts before "12.3".
                    // If parsing throws, the titles are compared as decimal numbers.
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
                    // Selects the tab titled like today; if none matches, pos stays 0 and the
                    // first tab shows.
                    for (int j = 0; j < pages.size(); j++)
                        if (pages.get(j).getTitle().toString().equals(posCh))
                            pos = j;
                } catch (Exception e) {
                }
                // Refreshes the pages, then binds the tab strip again so it shows the new titles.
                adapter.notifyDataSetChanged();
                viewPagerTab.setViewPager(viewPager);
                viewPager.setCurrentItem(pos);

            } catch (Exception e) {}
            }
        } else {
            detailEpg = new detailEpgDialog();
            detailEpg.show(getActivity().getSupportFragmentManager(), "tv2");
        }
    }

    // Puts the program into the list of its weekday, Monday first
    private void sotrDayWeek(XmlTvParser.XmlTvProgram xmlTvProgram, int day) {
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        // In portrait the guide is a separate dialog on the activity's fragment manager, so it is
        // closed here too; landscape pages belong to the child manager.
        if (!(mDualPane)&& detailEpg!=null)
                detailEpg.dismiss();
        super.onDismiss(dialog);
    }

}
