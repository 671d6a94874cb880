/*
 * Part of the stand-in backend (see StubServer), no part of the app: the booking area: seats left per class and day, orders and their payment, issuing tickets, coupons, month tickets.
 * Its seed data is seed-ticket.json beside this class.
 */
package com.galmetra.bus.stubserver;

final class TicketApi {

    private TicketApi() {
    }

    static void register(final StubServer server) {
    }
}
