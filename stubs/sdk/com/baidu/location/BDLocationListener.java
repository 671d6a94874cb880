// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (not served by any
// registry): receives the position fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    /** From older SDK versions; this stand-in never calls it. */
    default void onReceivePoi(BDLocation location) {
    }
}
