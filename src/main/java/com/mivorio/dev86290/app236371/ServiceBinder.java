/*
 * Handed out from a service's onBind; a client in the same process casts the binder and calls
 * getService to reach the service.
 */
package com.mivorio.dev86290.app236371;

/**
 * Binder that hands a bound client the service itself.
 */
public final class ServiceBinder extends android.os.Binder {
    private final android.app.Service service;

    public ServiceBinder(android.app.Service service) {
        this.service = service;
    }

    public android.app.Service getService() {
        return service;
    }
}
