/*
 * Carries a string value, starting as "" rather than null until set.
 */
package com.galmetra.bus.consumer.model.event;

public class TextEvent {

	private String value;

	public TextEvent() {
		this.value = "";
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
