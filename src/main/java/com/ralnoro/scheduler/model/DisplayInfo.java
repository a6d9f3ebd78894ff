package com.ralnoro.scheduler.model;

import java.util.GregorianCalendar;

/**
 * The information shown for any item of the scheduling model (a flow, a job, an event, a trigger ...):
 * its name, id and description, when it was created and last modified, who is responsible for it, and
 * whether it is only held for display.
 */
public class DisplayInfo {

	private String m_name;
	private String m_description;
	private String m_id;
	private GregorianCalendar m_creationDate;
	private GregorianCalendar m_modifiedDate;
	private String m_responsibleParty;
	/**
	 * Items start as fully read, not display-only.
	 */
	private boolean m_displayOnly = false;

	/**
	 * Creates an item without a name, description or id.
	 */
	public DisplayInfo() {
		this(null, null, null);
	}

	/**
	 * Creates an item.
	 * @param name the name
	 * @param description the description
	 * @param id the id
	 */
	public DisplayInfo(String name, String description, String id) {
		m_name = name;
		m_description = description;
		m_id = id;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getNameDataBinding() {
		// The DataBinding accessors go through the plain getters and setters, so a subclass
		// overriding those also changes what bindings see.
		return getName();
	}

	public String getDescription() {
		return m_description;
	}

	/**
	 * @param description the new description
	 * @return true (any description is accepted)
	 */
	public boolean setDescription(String description) {
		m_description = description;
		return true;
	}

	public String getDescriptionDataBinding() {
		return getDescription();
	}

	public String getId() {
		return m_id;
	}

	public void setId(String id) {
		m_id = id;
	}

	public String getIdDataBinding() {
		return getId();
	}

	public void setIdDataBinding(String id) {
		setId(id);
	}

	public void setCreationDateDataBinding(GregorianCalendar date) {
		// DisplayInfo only stores the two dates and has no getter for them. The Calendar given is
		// kept, not copied.
		m_creationDate = date;
	}

	public void setModifiedDateDataBinding(GregorianCalendar date) {
		m_modifiedDate = date;
	}

	public String getResponsiblePartyDataBinding() {
		return m_responsibleParty;
	}

	public void setResponsiblePartyDataBinding(String party) {
		m_responsibleParty = party;
	}

	/**
	 * @return true if the item is only held to be displayed (its details were not read)
	 */
	public boolean isDisplayOnly() {
		return m_displayOnly;
	}

	public void setDisplayOnly(boolean displayOnly) {
		m_displayOnly = displayOnly;
	}

	/**
	 * The name is what lists and trees show.
	 */
	@Override
	public String toString() {
		// This never returns null, so an unnamed item shows as an empty entry.
		return m_name != null ? m_name : "";
	}
}
