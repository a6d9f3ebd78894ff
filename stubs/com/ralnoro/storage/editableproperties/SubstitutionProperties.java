/* Stand-in for the editable properties library: an object whose substitution properties can be read and set. Not the real library. */
package com.ralnoro.storage.editableproperties;

public interface SubstitutionProperties {
	PropertyList getSubstitutionProperties() throws UnexpectedSubstitutionException;

	void setSubstitutionProperties(PropertyMap map) throws UnexpectedSubstitutionException;
}
