/*
 * Immutable request: all six values are fixed in the constructor and sent together, so every call
 * replaces the whole configuration rather than changing one setting.
 */
package com.galrifen.http.module.media;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/**
 * Sets the whole FTP (or, with isFTP false, Samba) configuration: server on/off, shared folder
 * ("" = all folders), account and anonymous access.
 */
public class SetFTPCommand extends ConfigureCommand {
    private final boolean isFTP;
    private final boolean state;
    /**
     * An empty string selects all folders, so it differs from a null path, which Gson omits.
     */
    private final String folderPath;
    private final String username;
    private final String password;
    private final boolean anonymous;

    public SetFTPCommand(boolean isFTP, boolean state, String folderPath, String username,
                         String password, boolean anonymous) {
        super(Definitions.Command.SET_FTP);
        this.isFTP = isFTP;
        this.state = state;
        this.folderPath = folderPath;
        this.username = username;
        this.password = password;
        this.anonymous = anonymous;
    }
}
