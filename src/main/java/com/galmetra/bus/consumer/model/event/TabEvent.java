/*
 * Carries an int tab value through EventBus, starting at 0 until set.
 */
package com.galmetra.bus.consumer.model.event;

public class TabEvent {

	private int value;

	public TabEvent() {
		this.value = 0;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
