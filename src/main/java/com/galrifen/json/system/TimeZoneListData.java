/*
 * A read-only Gson data holder for the time-zone reply: a list of zone names whose positions are
 * the indices used by the time-zone int fields.
 */
package com.galrifen.json.system;

import java.util.List;

/**
 * Reply to get_timezone: the time-zone names the router offers, in index order.
 */
public class TimeZoneListData {
    /**
     * Null when the key is missing; an index taken from SystemInfoData must be checked against its
     * size before use.
     */
    private List<String> timezoneList;

    public List<String> getTimezoneList() {
        return timezoneList;
    }
}
