/*
 * Unchecked exception for network setup problems; ProviderFactory.createProvider throws it when no
 * NetworkSensor has been set. The constructors pass message and cause to RuntimeException.
 */
package com.melnodex.child.story.network;

/**
 * 网络异常
 */
public class NetworkException extends RuntimeException {
    private static final long serialVersionUID = -1150228831418926439L;

    public NetworkException(){
        super();
    }
    
    public NetworkException(String detailMessage){
        super(detailMessage);
    }
    
    public NetworkException(Throwable throwable) {
        super(throwable);
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    
}
