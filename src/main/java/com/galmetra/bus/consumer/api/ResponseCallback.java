/*
 * Declares no methods, so concrete subclasses must implement all three Callback methods.
 */
package com.galmetra.bus.consumer.api;

public abstract class ResponseCallback implements Callback {
}
