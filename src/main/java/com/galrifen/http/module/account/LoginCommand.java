/*
 * Login request whose only extra field is the password; with the token never set, Gson leaves it
 * out of the body.
 */
package com.galrifen.http.module.account;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Posted to /Login (not /Configure): {"cmd":"login","password":...}; it carries no token. */
public class LoginCommand extends ConfigureCommand {
    /**
     * Sent as written, under the key "password".
     */
    private final String password;

    public LoginCommand(String password) {
        super(Definitions.Command.LOGIN);
        this.password = password;
    }
}
