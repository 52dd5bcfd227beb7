/*
 * Renders XMLTV programme entries as list rows. Each row shows the start time and title, an
 * optional description and category line, and a progress bar for the programme airing now. Rows
 * are recycled through a ViewHolder kept in the view tag. Because of that, every optional view has
 * its visibility set in both branches, so a reused row never keeps state from another programme.
 */
package com.zallalio.iptv_player.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.iptv_player.R;
import com.zallalio.xmltv.XmlTvParser;

import java.util.ArrayList;
import java.util.Calendar;

public class EPGAdapter extends ArrayAdapter<XmlTvParser.XmlTvProgram> {
    private ArrayList<XmlTvParser.XmlTvProgram> sourseList;
    private LayoutInflater inflater = null;


    public EPGAdapter(Context context, int textViewResourceId, ArrayList<XmlTvParser.XmlTvProgram> sourseList) {
        super(context, textViewResourceId, sourseList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sourseList = sourseList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_program, null);
            convertView.setTag(holder = new ViewHolder());
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Formats the start as 24-hour, zero-padded HH:MM, so 9:05 in the evening shows as "21:05"
        // and 9:05 in the morning as "09:05".
        holder.time.setText(String.format("%02d:%02d", sourseList.get(position).startTime.get(Calendar.HOUR_OF_DAY), sourseList.get(position).startTime.get(Calendar.MINUTE)));
        holder.name.setText(sourseList.get(position).title);
        // The description must be non-null. An empty string hides the view entirely rather than
        // leaving a blank line.
        if (sourseList.get(position).description.equals("")) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(sourseList.get(position).description);
            // Inter-word justification exists only from API 26, so older devices keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                holder.description.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        Calendar calendar = Calendar.getInstance();
        // Progress appears only when now lies strictly between start and end. Past and future
        // programmes hide the bar.
        if (sourseList.get(position).startTime.before(calendar) && sourseList.get(position).endTime.after(calendar)) {
            holder.progress.setVisibility(View.VISIBLE);
            // The cast applies to the millisecond difference before the division by 1000, so the
            // maximum is the duration in seconds. For example, a 19:00–20:00 show gives 3,600,000
            // / 1000 = 3600. Spans stay within int range only up to about 24.8 days of
            // milliseconds.
            holder.progress.setMax((int) (sourseList.get(position).endTime.getTimeInMillis() - sourseList.get(position).startTime.getTimeInMillis()) / 1000);
            // Progress uses the same seconds scale, so at 19:15 on a 19:00–20:00 show it is 900 of
            // 3600, a quarter of the bar.
            holder.progress.setProgress((int) (calendar.getTimeInMillis() - sourseList.get(position).startTime.getTimeInMillis()) / 1000);
        } else {
            holder.progress.setVisibility(View.GONE);
        }

        // The category array must be non-null. Entries are joined with bare commas, so
        // {"News","Sport"} shows as "News,Sport".
        if (sourseList.get(position).category.length != 0) {
            holder.category.setVisibility(View.VISIBLE);
            holder.category.setText(TextUtils.join(",", sourseList.get(position).category));
        } else {
            holder.category.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the five row views that getView fills, so recycled rows avoid repeated lookups.
     */
    private class ViewHolder {
        TextView time;
        TextView name;
        TextView description;
        TextView category;
        ProgressBar progress;
    }


}
