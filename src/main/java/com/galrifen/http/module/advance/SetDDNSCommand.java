/*
 * Immutable DDNS request: all seven values are fixed in the constructor and serialized under their
 * field names, with ddnsEnable as a JSON boolean and serviceType and remotePort as numbers.
 */
package com.galrifen.http.module.advance;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/**
 * Switches DDNS and remote access. For serviceType HUMAX the host name is the label put before
 * Definitions.HUMAXDDNS; the other providers also use username, password and ddnsToken.
 */
public class SetDDNSCommand extends ConfigureCommand {
    private final boolean ddnsEnable;
    private final int serviceType;
    /**
     * A null username, password, hostName or ddnsToken is dropped from the body by Gson's default,
     * so values a provider does not use can be passed as null.
     */
    private final String username;
    private final String password;
    private final String hostName;
    private final String ddnsToken;
    /**
     * Sent as given; no port range is checked here.
     */
    private final int remotePort;

    public SetDDNSCommand(boolean ddnsEnable, int serviceType, String username, String password,
                          String hostName, String ddnsToken, int remotePort) {
        super(Definitions.Command.SET_DDNS);
        this.ddnsEnable = ddnsEnable;
        this.serviceType = serviceType;
        this.username = username;
        this.password = password;
        this.hostName = hostName;
        this.ddnsToken = ddnsToken;
        this.remotePort = remotePort;
    }
}
