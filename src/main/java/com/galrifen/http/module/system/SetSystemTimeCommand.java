/*
 * A SET_SYSTEM_TIME ConfigureCommand carrying a time-zone index and a daylight-saving flag. Both
 * are filled by setters after construction and mirror the same-named fields in SystemInfoData.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Sets the time zone (an index into the get_timezone list) and daylight saving. */
public class SetSystemTimeCommand extends ConfigureCommand {
    /**
     * Plain int with no range check; it keeps the default 0 if setTimeZoneInt is never called.
     */
    private int timeZoneInt;
    private boolean daylightEnable;

    public SetSystemTimeCommand() {
        super(Definitions.Command.SET_SYSTEM_TIME);
    }

    public void setTimeZoneInt(int timeZoneInt) {
        this.timeZoneInt = timeZoneInt;
    }

    public void setDaylightEnable(boolean daylightEnable) {
        this.daylightEnable = daylightEnable;
    }
}
