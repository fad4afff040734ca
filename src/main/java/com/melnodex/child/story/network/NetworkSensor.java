/*
 * Reports the device network state to ProviderFactory. HttpProvider routes connections through
 * getProxyAddress, where null means no proxy.
 */
package com.melnodex.child.story.network;

import java.net.InetSocketAddress;

public interface NetworkSensor {
    public static String INVALID_ACCESS_POINT = "None";
    public boolean isAvailable();
    public String getNetworkType();
    public String getAccessPoint();
    public InetSocketAddress getProxyAddress();
}
