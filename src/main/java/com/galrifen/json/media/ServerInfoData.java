/*
 * A mutable Gson data holder for an FTP or Samba server reply. It has accessors for the on flag,
 * credentials, anonymous access and shared folder, and a public result code bound to the JSON key
 * result.
 */
package com.galrifen.json.media;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to get_ftp: the FTP or Samba server settings (state = server on).
 */
public class ServerInfoData {
    @SerializedName("result")
    public int nresult;
    private boolean state;
    private String username;
    private String password;
    /**
     * The snake_case field names match the JSON keys, and the accessor names keep the underscore.
     */
    private boolean anonymous_access;
    /**
     * The shared folder path as a string; null when the reply omits it.
     */
    private String folder_path;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAnonymous_access() {
        return anonymous_access;
    }

    public void setAnonymous_access(boolean anonymous_access) {
        this.anonymous_access = anonymous_access;
    }

    public String getFolder_path() {
        return folder_path;
    }

    public void setFolder_path(String folder_path) {
        this.folder_path = folder_path;
    }
}
