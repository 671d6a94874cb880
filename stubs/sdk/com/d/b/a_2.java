// Stand-in for an unknown outside SDK's obfuscated class com.d.b.a_2 (not served by any
// registry): BusApplication calls its static a(boolean), which looks like a debug-log switch.
// It does nothing here.
package com.d.b;

public class a_2 {

    private a_2() {
    }

    public static void a(boolean enabled) {
    }
}
