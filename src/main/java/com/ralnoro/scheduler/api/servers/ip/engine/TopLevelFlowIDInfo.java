/*
 * Holds a flow's ID, name, description and held flag, and converts them to and from one line of
 * text. Each field is written as a Tag= prefix, its value and a || separator. Name and description
 * also carry their length first, so they may contain ||, while ID and held run up to the next ||.
 * createFromSeralizedForm reads the fields in that fixed order, starting each search where the
 * previous field ended, and returns null on any failure.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.logging.Level;

public class TopLevelFlowIDInfo {

	private String mID = "";
	private String mName = "";
	private String mDescription = "";
	private boolean mHeld = false;

	private static final String ID_Tag = "ID=";
	private static final String Name_Tag = "Name=";
	private static final String Description_Tag = "Description=";
	private static final String Held_Tag = "Held=";
	private static final String Separator_Tag = "||";

	public String getDescription() {
		return mDescription;
	}

	void setDescription(String description) {
		if (description != null)
			mDescription = description;
	}

	public String getID() {
		return mID;
	}

	void setID(String id) {
		if (id != null)
			mID = id;
	}

	public String getName() {
		return mName;
	}

	void setName(String name) {
		if (name != null)
			mName = name;
	}

	void setHeld(boolean isHeld) {
		mHeld = isHeld;
	}

	public boolean isHeld() {
		return mHeld;
	}

	public static TopLevelFlowIDInfo createFromSeralizedForm(String data,
			ClientLogger logger) {
		TopLevelFlowIDInfo info = new TopLevelFlowIDInfo();

		try {
			// ID carries no length, so it ends at the first || after "ID=".
			int index = data.indexOf(ID_Tag);
			index = index + ID_Tag.length();
			int next = data.indexOf(Separator_Tag, index);
			String string = data.substring(index, next);
			info.setID(string);
			index = next;

			index = data.indexOf(Name_Tag, index);
			index = index + Name_Tag.length();
			next = data.indexOf(Separator_Tag, index);
			string = data.substring(index, next);
			int length = Integer.parseInt(string);
			index = next + Separator_Tag.length();
			// Exactly length characters are taken, so a name such as "x||y" with prefix 4 survives
			// even though it contains the separator.
			string = data.substring(index, index + length);
			info.setName(string);
			index = index + length;

			index = data.indexOf(Description_Tag, index);
			index = index + Description_Tag.length();
			next = data.indexOf(Separator_Tag, index);
			string = data.substring(index, next);
			length = Integer.parseInt(string);
			index = next + Separator_Tag.length();
			string = data.substring(index, index + length);
			info.setDescription(string);
			index = index + length;

			index = data.indexOf(Held_Tag, index);
			index = index + Held_Tag.length();
			next = data.indexOf(Separator_Tag, index);
			string = data.substring(index, next);
			boolean isHeld = Boolean.valueOf(string);
			info.setHeld(isHeld);
		} catch (Exception e) {
			logger.logMessage(Level.WARNING, e);
			return null;
		}

		return info;
	}

	/**
	 * Example: ID "a1", name "x||y", empty description and held true give
	 * "ID=a1||Name=4||x||y||Description=0||||Held=true||".
	 */
	public String toSerializedForm() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ID_Tag);
		buffer.append(mID);
		buffer.append(Separator_Tag);
		buffer.append(Name_Tag);
		buffer.append(Integer.toString(mName.length()));
		buffer.append(Separator_Tag);
		buffer.append(mName);
		buffer.append(Separator_Tag);
		buffer.append(Description_Tag);
		buffer.append(Integer.toString(mDescription.length()));
		buffer.append(Separator_Tag);
		buffer.append(mDescription);
		buffer.append(Separator_Tag);
		buffer.append(Held_Tag);
		buffer.append(Boolean.toString(mHeld));
		buffer.append(Separator_Tag);
		return buffer.toString();
	}

	public String toString() {
		return toSerializedForm();
	}

}
