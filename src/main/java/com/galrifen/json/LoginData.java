/*
 * A Gson data holder whose three public fields are bound by @SerializedName to the JSON keys cmd,
 * password and result. The Java names are free to differ from the wire names. The same object
 * shape serves both for writing the request and for reading the reply code.
 */
package com.galrifen.json;

import com.google.gson.annotations.SerializedName;

/**
 * Login request/reply in the first (v1) naming: strcmd/strpassword mirror the /Login request
 * body, nresult is the reply's result code.
 */
public class LoginData {
    @SerializedName("cmd")
    public String strcmd;
    @SerializedName("password")
    public String strpassword;
    @SerializedName("result")
    public int nresult;
}
