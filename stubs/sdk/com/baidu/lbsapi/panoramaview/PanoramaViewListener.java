// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.panoramaview.PanoramaViewListener (not
// served by any registry): the progress of a PanoramaView.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String result);

    void onLoadPanoramaError(String error);

    void onMoveStart();

    void onMoveEnd();

    void onCustomMarkerClick(String key);

    void onDescriptionLoadEnd(String description);

    void onMessage(String msgName, int msgType);
}
