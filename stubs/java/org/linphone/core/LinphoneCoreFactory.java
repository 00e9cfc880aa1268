/*
 * Stand-in for the SIP library's factory (org.linphone.core.LinphoneCoreFactory), which no
 * registry serves (see LinphoneCore): makes the core, and addresses from "sip:user@domain" or
 * "\"Name\" <sip:user@domain>".
 */
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinphoneCoreFactory {

	private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();
	private static final Pattern ADDRESS = Pattern.compile("(?:\"?([^\"<]*)\"?\\s*<)?sips?:([^@<>\\s]+)@([^<>;\\s]+)>?");

	public static LinphoneCoreFactory instance() {
		return instance;
	}

	public LinphoneCore createLinphoneCore() {
		return new LinphoneCore();
	}

	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
		Matcher m = ADDRESS.matcher(address == null ? "" : address.trim());
		if (!m.matches()) {
			throw new LinphoneCoreException("not a SIP address: " + address);
		}
		String name = m.group(1) == null ? "" : m.group(1).trim();
		return new LinphoneAddress(name.isEmpty() ? null : name, m.group(2), m.group(3));
	}
}
