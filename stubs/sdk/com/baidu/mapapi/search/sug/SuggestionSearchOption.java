// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionSearchOption (not
// served by any registry): the keyword and city of a place-suggestion request.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
