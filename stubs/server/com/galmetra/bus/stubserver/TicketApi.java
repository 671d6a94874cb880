/*
 * Part of the stand-in backend (see StubServer), no part of the app: the ticket area: seats left, orders, payment results, tickets and their states, refunds, changes, coupons, month tickets, comments.
 * Its seed data is seed-ticket.json beside this class.
 */
package com.galmetra.bus.stubserver;

final class TicketApi {

    private TicketApi() {
    }

    static void register(final StubServer server) {
    }
}
