/*
 * Stand-in for play-services' internal service proxy (no public name in the served jars): the
 * BaseProxy that a ServiceClient hands out from getService().
 */
package service;

import android.os.IBinder;

import binder.BaseProxy;

public class ServiceProxy extends BaseProxy {
    public ServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
