/*
 * Part of the stand-in backend (see StubServer), no part of the app: the rental area: rental requests, quotes, rental orders, payment, refunds.
 * Its seed data is seed-rent.json beside this class.
 */
package com.galmetra.bus.stubserver;

final class RentApi {

    private RentApi() {
    }

    static void register(final StubServer server) {
    }
}
