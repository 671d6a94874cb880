/*
 * Part of the stand-in backend (see StubServer), no part of the app: the account area: users, login, register, profile, settings, messages, feedback.
 * Its seed data is seed-account.json beside this class.
 */
package com.galmetra.bus.stubserver;

final class AccountApi {

    private AccountApi() {
    }

    static void register(final StubServer server) {
    }
}
