/*
 * Stand-in for play-services' internal request type (no public name in the served jars): a request
 * that writes itself into the call's parcel.
 */
package requests;

import android.os.Parcel;

public interface ServiceRequest {
    void writeToParcel(Parcel dest, int flags);
}
