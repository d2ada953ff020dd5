package org.solsadex.wytrradio.model;

/**
 * A section header in the schedule, such as a day; the adapter shows its title upper-cased.
 */
public class ScheduleSection implements ScheduleBaseItem {
    private String title;

    public String getTitle(){
        return title;
    }

    public ScheduleSection(String newTitle){
        title = newTitle;
    }

    @Override
    public boolean isSection() {
        // Always true; this is how a row is recognised as a header.
        return true;
    }
}
