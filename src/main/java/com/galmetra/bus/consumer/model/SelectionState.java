/*
 * Serializable holder for a map from integer keys to selection flags. Serializing it succeeds only
 * if the stored map is itself serializable, as HashMap is.
 */
package com.galmetra.bus.consumer.model;

import java.io.Serializable;
import java.util.Map;

public class SelectionState implements Serializable {
	private Map<Integer, Boolean> selectionMap;
	
	public Map<Integer, Boolean> getSelectionMap() {
		return selectionMap;
	}
	public void setSelectionMap(Map<Integer, Boolean> selectionMap) {
		this.selectionMap = selectionMap;
	}	
}
