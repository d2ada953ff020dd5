/*
 * Turns a mixed list of schedule sections and items into rows for an Android list view. Each
 * entry's isSection() result picks the layout: sections show an upper-cased title, items show
 * time, show name and a thumbnail chosen from the program type.
 */
package org.solsadex.wytrradio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.solsadex.wytrradio.model.ScheduleBaseItem;
import org.solsadex.wytrradio.model.ScheduleItem;
import org.solsadex.wytrradio.model.ScheduleSection;

public class ScheduleListAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the inflater shared by all instances with one from its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Held by reference; the count and rows follow whatever the list holds when the view asks.
     */
    private ArrayList<ScheduleBaseItem> data;

    public ScheduleListAdapter(Activity scheduleActivity, ArrayList<ScheduleBaseItem> listItems) {
        activity = scheduleActivity;
        data = listItems;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the list entry; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ScheduleBaseItem currentItem=data.get(position);

        // A null entry returns convertView unchanged, which may be null.
        if (currentItem != null) {
            if (currentItem.isSection()) {
                // A fresh row is inflated on every call, so a recycled view of the other type
                // never ends up with the wrong layout.
                rowView = inflater.inflate(R.layout.schedule_list_section, null);
                ScheduleSection currentSection = (ScheduleSection)currentItem;

                TextView titleTextView;
                titleTextView = rowView.findViewById(R.id.titleTextView);
                // The title must be non-null; a title of "Monday" appears as "MONDAY".
                titleTextView.setText(currentSection.getTitle().toUpperCase());
            } else {
                rowView = inflater.inflate(R.layout.schedule_list_item, null);
                TextView titleTextView;
                TextView detailTextView;
                ImageView imageView;
                titleTextView = rowView.findViewById(R.id.titleTextView);
                detailTextView = rowView.findViewById(R.id.detailTextView);
                imageView = rowView.findViewById(R.id.imageView);

                ScheduleItem item = (ScheduleItem)currentItem;
                titleTextView.setText(item.getTime());
                detailTextView.setText(item.getShow());

                // Matched ignoring case, so "music" or "MUSIC" both get the music note;
                // programType must be non-null, and any other type clears the image.
                if(item.getProgramType().equalsIgnoreCase("Music")){
                    imageView.setImageResource(R.drawable.music_note_thumbnail);
                }
                else if(item.getProgramType().equalsIgnoreCase("Preaching/Teaching")){
                    imageView.setImageResource(R.drawable.podium_thumbnail);
                }
                else {
                    imageView.setImageBitmap(null);
                }
            }
        }

        return rowView;
    }
}
