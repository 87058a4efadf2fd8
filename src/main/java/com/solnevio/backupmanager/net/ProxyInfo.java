package com.solnevio.backupmanager.net;

/**
 * An HTTP proxy to send requests through.
 */
public final class ProxyInfo {
    /**
     * Until set, host is null, port 0 and enabled false.
     */
    public String host;
    public int port;
    public boolean enabled;
}
