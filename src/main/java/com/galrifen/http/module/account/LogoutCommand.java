/*
 * No fields of its own, so the body is only cmd plus the token set by the sender.
 */
package com.galrifen.http.module.account;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Ends the session of the current token. */
public class LogoutCommand extends ConfigureCommand {
    public LogoutCommand() {
        super(Definitions.Command.LOGOUT);
    }
}
