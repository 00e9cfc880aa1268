/*
 * Stand-in for the SIP library's error (org.linphone.core.LinphoneCoreException), which no
 * registry serves (see LinphoneCore).
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {

	public LinphoneCoreException(String message) {
		super(message);
	}
}
