/*
 * Builds an AlertDialog with a message and negative and positive buttons, each given as a string
 * resource id resolved against the dialog's own context.
 */
package com.base.common.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框: 一段提示和两个按钮
 */
public class CustomTipDialog extends AlertDialog {

	private CustomTipDialog(Context context) {
		super(context);
	}

	public static class Builder {

		/**
		 * The dialog is created up front and every setter changes it directly, so create() returns
		 * that same instance each time it is called.
		 */
		private final CustomTipDialog dialog;

		public Builder(Context context) {
			dialog = new CustomTipDialog(context);
		}

		public Builder setMessage(int resId) {
			dialog.setMessage(dialog.getContext().getText(resId));
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(resId), listener);
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(resId), listener);
			return this;
		}

		public CustomTipDialog create() {
			return dialog;
		}
	}
}
