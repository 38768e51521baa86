/*
 * No fields of its own; the body carries only cmd and the token, whichever send method posts it.
 */
package com.galrifen.http.module.device;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Looks for slave nodes that can be added; the router answers the found list (send with searchConfigure). */
public class SearchSlaveCommand extends ConfigureCommand {
    public SearchSlaveCommand() {
        super(Definitions.Command.SEARCH_SLAVE);
    }
}
