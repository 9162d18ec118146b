/*
 * Stand-in for play-services' internal client class (no public name in the served jars): the
 * BaseGmsClient whose service is a ServiceProxy.
 */
package service;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.BaseGmsClient;

public abstract class ServiceClient extends BaseGmsClient<ServiceProxy> {
    protected ServiceClient(Context context, Looper looper, int serviceId, BaseConnectionCallbacks callbacks, BaseOnConnectionFailedListener failedListener, String clientName) {
        super(context, looper, serviceId, callbacks, failedListener, clientName);
    }
}
