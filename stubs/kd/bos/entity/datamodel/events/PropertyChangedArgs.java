/*
 * Stand-in for the host platform's property-changed event: the field that changed.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.Named;

public class PropertyChangedArgs {
	private final Named property;

	public PropertyChangedArgs(Named property) {
		this.property = property;
	}

	public Named getProperty() {
		return property;
	}
}
