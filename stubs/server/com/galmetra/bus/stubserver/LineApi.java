/*
 * Part of the stand-in backend (see StubServer), no part of the app: the line area: places, lines with stations, classes and prices, search, nearby, line detail, favourites, bus positions.
 * Its seed data is seed-line.json beside this class.
 */
package com.galmetra.bus.stubserver;

final class LineApi {

    private LineApi() {
    }

    static void register(final StubServer server) {
    }
}
