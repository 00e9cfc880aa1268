/*
 * Stand-in for the SIP library's address (org.linphone.core.LinphoneAddress), which no registry
 * serves (see LinphoneCore): a user at a domain, with an optional display name.
 */
package org.linphone.core;

public class LinphoneAddress {

	private String displayName;
	private final String userName;
	private final String domain;

	LinphoneAddress(String displayName, String userName, String domain) {
		this.displayName = displayName;
		this.userName = userName;
		this.domain = domain;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public String getUserName() {
		return userName;
	}

	/** sip:user@domain, without the display name. */
	public String asStringUriOnly() {
		return "sip:" + userName + "@" + domain;
	}
}
