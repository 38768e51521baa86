/*
 * A read-only Gson data holder for one client's blocking reply. It holds a schedule string and a
 * two-level map from category, to service name, to a blocked flag.
 */
package com.galrifen.json.parental;

import java.util.Map;

/**
 * Reply to get_blocked_service for one client: the weekly schedule (168 "0"/"1" characters,
 * one per hour) and, per category, each service name with its blocked flag.
 */
public class ClientBlockedServiceData {
    /**
     * 168 is 7 days times 24 hours. The string is returned unchanged, and its length is not
     * checked here.
     */
    private String timeSchedule;
    /**
     * The outer key is the category, and the inner map goes from service name to a Boolean blocked
     * flag. Both levels are null-free only if the reply is.
     */
    private Map<String, Map<String, Boolean>> serviceList;

    public String getTimeSchedule() {
        return timeSchedule;
    }

    public Map<String, Map<String, Boolean>> getServiceList() {
        return serviceList;
    }
}
