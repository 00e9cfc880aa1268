/*
 * Passes its context, row layout and array straight to ArrayAdapter, adding no behavior of its
 * own.
 */
package com.beltario.user.invitation.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 通讯录联系人姓名的输入提示
 */
public class ContactArrayAdapter<T> extends ArrayAdapter<T> {

	public ContactArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}
}
