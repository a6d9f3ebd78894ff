/*
 * Carries a user's ID, a password held as a SealedString and an admin flag, along with a compact
 * text form of them. toSerializedForm writes the ID length, '|', the ID, the password length, '|',
 * the password characters and then true or false. createFromData reads these back using the
 * lengths, so the ID and the password may contain '|'.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.net.crypto.SealedString;

public class UserInfo {
	private static char Separator = '|';

	private String mUserID;
	private SealedString mPassword;
	private boolean mIsAdmin;

	@Deprecated
	public UserInfo(String userName, String password, boolean isAdmin) {
		mUserID = userName;
		// A null password stays null rather than becoming an empty SealedString.
		mPassword = (password != null) ? new SealedString(password) : null;
		mIsAdmin = isAdmin;
	}

	public UserInfo(String userName, SealedString password, boolean isAdmin) {
		mUserID = userName;
		mPassword = password;
		mIsAdmin = isAdmin;
	}

	public String getUserID() {
		return mUserID;
	}

	@Deprecated
	public String getPassword() {
		return (mPassword != null) ? String.valueOf(mPassword.getCharacters())
				: null;
	}

	public SealedString getPasswordSealedString() {
		return mPassword;
	}

	public boolean isAdmin() {
		return mIsAdmin;
	}

	public String toSerializedForm() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Integer.toString(mUserID.length()));
		buffer.append(Separator);
		buffer.append(mUserID);
		// A null password is written as length 0 with no characters, so createFromData reads it
		// back as an empty SealedString, not null.
		buffer.append((mPassword != null) ? Integer.toString(mPassword
				.getCharacters().length) : Integer.valueOf(0));
		buffer.append(Separator);
		buffer.append((mPassword != null) ? String.valueOf(mPassword
				.getCharacters()) : "");
		buffer.append(Boolean.toString(mIsAdmin));
		return buffer.toString();
	}

	public static UserInfo createFromData(String data) {
		// Example: "3|bob2|pwtrue" has its first separator at 1, which gives length 3 and user
		// "bob" ending at 5, then a separator at 6, length 2, password "pw" ending at 9, and admin
		// "true".
		int firstSeparator = data.indexOf(Separator);
		if (firstSeparator < 0)
			return null;
		int length;
		int endIndex;
		String userID = "";
		SealedString password = new SealedString("");
		boolean admin = false;
		try {
			String firstNum = data.substring(0, firstSeparator);
			length = Integer.parseInt(firstNum);
			// A negative length, or a missing separator, yields null instead of a UserInfo.
			if (length < 0)
				return null;
			endIndex = firstSeparator + 1 + length;
			userID = data.substring(firstSeparator + 1, endIndex);
			int secondSeparator = data.indexOf(Separator, endIndex);
			if (secondSeparator < 0)
				return null;
			String secondNum = data.substring(endIndex, secondSeparator);
			length = Integer.parseInt(secondNum);
			if (length < 0)
				return null;
			endIndex = secondSeparator + 1 + length;
			password = new SealedString(data.substring(secondSeparator + 1,
					endIndex));
			// Everything after the password is read as the admin flag, which is true only when
			// that text is "true" in any letter case.
			String adminString = data.substring(endIndex);
			admin = Boolean.valueOf(adminString);
		} catch (NumberFormatException e) {
		}
		// A non-numeric length is caught silently, so the result keeps the fields parsed so far
		// and defaults for the rest; for example, "x|..." gives an empty ID, an empty password and
		// admin false.
		UserInfo userInfo = new UserInfo(userID, password, admin);
		return userInfo;
	}

	public String toString() {
		return "UserInfo [userID=" + mUserID + ", isAdmin=" + mIsAdmin + "]";
	}
}
