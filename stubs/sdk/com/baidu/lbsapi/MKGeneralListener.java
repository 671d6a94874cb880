// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.MKGeneralListener (not served by any
// registry): told whether the app key was accepted (0 = accepted).
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int error);
}
