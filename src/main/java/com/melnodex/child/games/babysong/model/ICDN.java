/*
 * Contract for models that prepend a host string to their stored paths; container models forward
 * the call to their elements.
 */
package com.melnodex.child.games.babysong.model;

public interface ICDN {
    public void setCDNHost(String host);
}
