package com.galmetra.bus.consumer.server.getui;

import com.igexin.sdk.PushService;

/**
 * The app's own Getui push service: BusApplication hands this class to PushManager.initialize so
 * that the push connection runs in a service the app declares. Incoming messages go to
 * GetuiPushService, registered separately.
 */
public class DemoPushService extends PushService {
}
