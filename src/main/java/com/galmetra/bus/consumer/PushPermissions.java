/*
 * Holds one constant: the permission name used for this package's push service.
 */
package com.galmetra.bus.consumer;

public final class PushPermissions {
    public static final class GetuiPermission {

        public static final String PERMISSION = "getui.permission.GetuiService.com.galmetra.bus.consumer";
    }
}
