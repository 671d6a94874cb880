// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage (not served by any
// registry): the result of a command sent to the push service; this stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
