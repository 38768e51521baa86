/*
 * A Gson data holder for the login reply. It inherits the common result and token part from
 * ResultData and adds three read-only ints for internet state, client count and port.
 */
package com.galrifen.json.v2;

/**
 * Reply to POST /Login: the common result/token part plus the router's internet state, the
 * number of connected clients and the port later commands go to.
 */
public class LoginData extends ResultData {
    private int internetState;
    private int clientCount;
    /**
     * The port value is returned unchanged. It defaults to 0 when the reply leaves it out.
     */
    private int port;

    public int getInternetState() {
        return internetState;
    }

    public int getClientCount() {
        return clientCount;
    }

    public int getPort() {
        return port;
    }
}
