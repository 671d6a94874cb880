// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
// (not served by any registry): receives the answer to a SuggestionSearch request.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
