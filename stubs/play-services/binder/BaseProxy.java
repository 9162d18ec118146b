/*
 * Stand-in for play-services' internal binder proxy base (no public name in the served jars): an
 * IInterface over a remote binder and the interface descriptor written before each call.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;

public class BaseProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
