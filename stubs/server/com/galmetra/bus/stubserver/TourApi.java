/*
 * Part of the stand-in backend (see StubServer), no part of the app: the tourism area: tour routes and their pages, tour orders, refunds, comments.
 * Its seed data is seed-tour.json beside this class.
 */
package com.galmetra.bus.stubserver;

final class TourApi {

    private TourApi() {
    }

    static void register(final StubServer server) {
    }
}
