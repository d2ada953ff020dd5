/*
 * Holds one schedule entry's time, show, speaker and program type, set once by the constructor and
 * read through getters.
 */
package org.solsadex.wytrradio.model;

public class ScheduleItem implements ScheduleBaseItem {
    private String time;
    private String show;
    private String speaker;
    private String programType;

    public String getTime(){
        return time;
    }
    public String getShow(){
        return show;
    }
    public String getSpeaker(){
        return speaker;
    }
    public String getProgramType(){
        return programType;
    }

    public ScheduleItem(String newTime, String newShow, String newSpeaker, String newProgramType){
        time = newTime;
        show = newShow;
        speaker = newSpeaker;
        programType = newProgramType;
    }

    @Override
    public boolean isSection() {
        // Always false, so ScheduleListAdapter casts these entries to ScheduleItem and draws them
        // with the item layout.
        return false;
    }
}
