/*
 * Concrete base that joins EmptyModel with Serializable, so subclasses can be put into Bundles or
 * Intents as Serializable extras.
 */
package com.galmetra.bus.consumer.model;

import java.io.Serializable;

public class SerializableModel extends EmptyModel implements Serializable{
}
