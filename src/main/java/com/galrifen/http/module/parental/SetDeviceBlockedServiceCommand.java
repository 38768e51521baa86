/*
 * Fields are filled through setters before sending; the schedule is one string and the services a
 * nested map, both serialized under their field names.
 */
package com.galrifen.http.module.parental;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

import java.util.Map;

/**
 * Writes one client's parental rule: the 168-hour schedule ("0"/"1" per hour) and, per category,
 * each service with its blocked flag (sent as serviceList, the key get_blocked_service answers
 * with). All services false and an all-"0" schedule delete the rule.
 */
public class SetDeviceBlockedServiceCommand extends ConfigureCommand {
    private String name;
    private String mac;
    private int type;
    /**
     * 168 characters, one per hour across seven days of 24.
     */
    private String timeSchedule;
    /**
     * Serialized as a nested JSON object shaped like {category: {service: true}}, outer keys being
     * categories and inner keys services.
     */
    private Map<String, Map<String, Boolean>> serviceList;

    public SetDeviceBlockedServiceCommand() {
        super(Definitions.Command.SET_DEVICE_BLOCKED_SERVICE);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimeSchedule(String timeSchedule) {
        this.timeSchedule = timeSchedule;
    }

    /**
     * The setter name differs from the field, but the JSON key follows the field and is
     * serviceList.
     */
    public void setBlockedServiceBean(Map<String, Map<String, Boolean>> serviceList) {
        this.serviceList = serviceList;
    }
}
