package com.galmetra.bus.consumer.api;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.util.DeviceInfo;

/**
 * The old screens' server calls. Each one is the BusApi request that does the same job, so both
 * generations of screens talk to the same server; the reply body reaches the callback on the main
 * thread, as with BusApi.
 */
public class ConsumerApi {

    private ConsumerApi() {
    }

    /** Hot search words: obj is one string, the words separated by ",". */
    public static void getHotLines(Callback cb) {
        BusApi.getHotLocations(cb);
    }

    /** Lines whose name or stations match the keyword: obj is a BusRoute array. */
    public static void searchLines(String keyword, Callback cb) {
        DeviceInfo device = new DeviceInfo(BusApplication.getInstance());
        device.loadBuildInfo();
        BusApi.searchLocations(keyword, device.getVersionCode(), cb);
    }

    /** The user's current tickets, a page at a time: obj is {result:[TicketInfo], count, cur}. */
    public static void getDigitalTickets(int page, Callback cb) {
        BusApi.queryTicketOrders(1, page, cb);
    }

    /** Comments on a ridden ticket of the route. */
    public static void addComment(String content, int type, String routeId, String ticketId, Callback cb) {
        BusApi.addComment(content, type, routeId, ticketId, cb);
    }
}
