/*
 * Part of the stand-in backend (see StubServer), no part of the app: the enterprise area: companies and their lines, commute requests, designed lines and votes, parks and free shuttles.
 * Its seed data is seed-enterprise.json beside this class.
 */
package com.galmetra.bus.stubserver;

final class EnterpriseApi {

    private EnterpriseApi() {
    }

    static void register(final StubServer server) {
    }
}
