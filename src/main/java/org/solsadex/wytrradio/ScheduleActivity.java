/*
 * Reads the schedule XML resource into one flat list of section headers and show items, and makes
 * that list the screen's adapter data. readSchedule walks the pull-parser events once, so rows
 * keep the document's order.
 */
package org.solsadex.wytrradio;

import android.app.ListActivity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.solsadex.wytrradio.model.ScheduleBaseItem;
import org.solsadex.wytrradio.model.ScheduleItem;
import org.solsadex.wytrradio.model.ScheduleSection;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the weekly schedule from res/xml/schedule.xml: each section, then its shows, in order.
 */
public class ScheduleActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ScheduleListAdapter(this, readSchedule()));
    }

    /**
     * This runs synchronously in onCreate, so the whole resource is parsed before the list
     * appears.
     */
    private ArrayList<ScheduleBaseItem> readSchedule() {
        ArrayList<ScheduleBaseItem> listItems = new ArrayList<ScheduleBaseItem>();
        XmlResourceParser parser = getResources().getXml(R.xml.schedule);
        try {
            // The loop starts from the parser's current event, the document start, and calls
            // next() until END_DOCUMENT.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // End tags, text and the document start carry no data here, so only start tags go
                // on.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Any other element name, such as the root, adds no row. A missing attribute gives
                // null, which is passed on as is.
                if (parser.getName().equals("section")) {
                    listItems.add(new ScheduleSection(parser.getAttributeValue(null, "title")));
                }
                else if (parser.getName().equals("item")) {
                    // The four attributes are passed by position, so their order must match the
                    // ScheduleItem constructor.
                    listItems.add(new ScheduleItem(parser.getAttributeValue(null, "time"),
                            parser.getAttributeValue(null, "show"),
                            parser.getAttributeValue(null, "speaker"),
                            parser.getAttributeValue(null, "type")));
                }
            }
        }
        catch (XmlPullParserException | IOException e) {
            // A malformed resource fails onCreate instead of showing a partial list.
            throw new RuntimeException(e);
        }
        finally {
            // The finally block closes the parser on both success and failure.
            parser.close();
        }
        return listItems;
    }
}
