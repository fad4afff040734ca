/*
 * Holds the process-wide NetworkSensor and creates providers that share it; setSensor must be
 * called before createProvider.
 */
package com.melnodex.child.story.network;

/**
 * 创建HttpProvider的工厂类，负责
 * 1、持有网络状态的接口
 */
public class ProviderFactory {

    private static ProviderFactory instance = null;
    private NetworkSensor sensor = null;

    private ProviderFactory(){
    }
    
    public static Provider createProvider(String schema) {
        // Rejects an empty schema first, then a missing sensor, then anything other than http. The
        // comparison ignores case, so https gets UnknownSchemaException.
        if (schema == null || schema.length() == 0) {
            throw new IllegalArgumentException("no specify schema");
        }

        if (getInstance().getSensor() == null) {
            throw new NetworkException("context lack of network sensor");
        }
        if (schema.equalsIgnoreCase("http")) {
            // instance is non-null here because getInstance was called just above.
            return new HttpProvider(instance);
        } 
        else {
            throw new UnknownSchemaException("unknown schema: " + schema);
        }
    }

    /**
     * Lazily creates the single instance; it is synchronized so two first callers cannot create
     * two instances.
     */
    public static synchronized ProviderFactory getInstance() {
        if (instance == null) {
            instance = new ProviderFactory();
        }
        return instance;
    }

    public boolean isWifi(){
        if (getSensor() == null) {
            return false;
        }
        return "WIFI".equalsIgnoreCase(getSensor().getNetworkType());
    }
    
    public NetworkSensor getSensor() {
        return sensor;
    }

    public void setSensor(NetworkSensor sensor) {
        this.sensor = sensor;
    }

}
