/*
 * Lets schedule rows report whether they are a section header or an item.
 */
package org.solsadex.wytrradio.model;

public interface ScheduleBaseItem {
    boolean isSection();
}
