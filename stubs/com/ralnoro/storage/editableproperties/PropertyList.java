/* Stand-in for the editable properties library: the properties an object offers for editing. Not the real library. */
package com.ralnoro.storage.editableproperties;

public class PropertyList extends PropertyMap {
}
