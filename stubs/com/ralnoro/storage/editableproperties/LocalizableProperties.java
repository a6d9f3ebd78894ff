/* Stand-in for the editable properties library: an object whose localizable properties can be read and set. Not the real library. */
package com.ralnoro.storage.editableproperties;

public interface LocalizableProperties {
	PropertyList getLocalizableProperties();

	void setLocalizableProperties(PropertyMap map);
}
