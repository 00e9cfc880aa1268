/*
 * Helpers for SIP addresses: a device-contacts lookup by the address's user part that also sets
 * the display name, a display name that falls back to the user name, and extraction of the user
 * part from a URI string.
 */
package com.beltario.linphone;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;

/**
 * 对讲模块的工具
 */
public class LinphoneUtils {

	/**
	 * 在手机通讯录中按号码找联系人: 找到时把联系人名字设为地址的显示名, 返回头像的 Uri; 否则返回 null
	 */
	public static Uri findUriPictureOfContactAndSetDisplayName(LinphoneAddress address, ContentResolver resolver) {
		// The SIP user name is matched as a phone number through the contacts PhoneLookup filter;
		// encoding keeps characters such as + or # from breaking the path. Only the first match is
		// used.
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address.getUserName()));
		Cursor cursor = resolver.query(lookup, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.PHOTO_URI }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			address.setDisplayName(cursor.getString(0));
			return cursor.isNull(1) ? null : Uri.parse(cursor.getString(1));
		} finally {
			cursor.close();
		}
	}

	/**
	 * 显示名, 没有时为号码
	 */
	public static String getAddressDisplayName(LinphoneAddress address) {
		return address.getDisplayName() != null ? address.getDisplayName() : address.getUserName();
	}

	/**
	 * sip:号码@域 中的号码
	 */
	public static String getUsernameFromAddress(String address) {
		try {
			return LinphoneCoreFactory.instance().createLinphoneAddress(address).getUserName();
		} catch (LinphoneCoreException e) {
			// A string that cannot be parsed is returned whole rather than failing.
			return address;
		}
	}
}
