/*
 * Startup router: shows the userload_parent layout, then goes to MainActivity when the stored
 * usertype, registerMobile and userId values are all present, or to UserLoginActivity otherwise.
 * Both paths finish this screen through enterActivityWithFinish.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.Tools;

public class UserLoadParent extends UserVolleyBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.userload_parent);

		try {
			// a missing value makes getValue return null and ends in the catch below
			if (!Tools.getValue("usertype").equals(null)
					&& !Tools.getValue("registerMobile").equals(null)
					&& !Tools.getValue("registerMobile").equals(null)
					&& !Tools.getValue("userId").equals(null)) {
				Intent intent2 = new Intent(this, MainActivity.class);
				enterActivityWithFinish(intent2);
			}

		} catch (Exception e) {

			// Reached whenever any check above throws, not only when a value is missing.
			Intent intent = new Intent(this, UserLoginActivity.class);
			enterActivityWithFinish(intent);
		}
	}

}
