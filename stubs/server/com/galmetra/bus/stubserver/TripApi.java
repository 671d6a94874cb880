/*
 * Part of the stand-in backend (see StubServer), no part of the app: the trips area: the user's tickets and their states, boarding check, refunds, changes, comments.
 * Its seed data is seed-trip.json beside this class.
 */
package com.galmetra.bus.stubserver;

final class TripApi {

    private TripApi() {
    }

    static void register(final StubServer server) {
    }
}
