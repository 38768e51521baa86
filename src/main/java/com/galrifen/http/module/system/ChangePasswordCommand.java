/*
 * Both passwords are set after construction and sent as plain fields; an unset one is omitted by
 * Gson's default.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Changes the login password. */
public class ChangePasswordCommand extends ConfigureCommand {
    private String oldPassword;
    private String newPassword;

    public ChangePasswordCommand() {
        super(Definitions.Command.CHANGE_PASSWORD);
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
