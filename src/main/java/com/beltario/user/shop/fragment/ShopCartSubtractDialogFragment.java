/*
 * Shows a dialog with no title and a transparent window background, whose container is filled with
 * item rows from a layout. The inflated view is kept in a field and reused on later view creation
 * after being detached from its previous parent.
 */
package com.beltario.user.shop.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.beltario.user.R;

public class ShopCartSubtractDialogFragment extends DialogFragment {

    private View view;
    private LayoutInflater inflater;
    private LinearLayout ll_goods_parent;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // 设置无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // created is true only on the first inflation, so rows are added once and a reused view is
        // not given duplicates.
        boolean created = view == null;
        if (created) {
            view = inflater.inflate(R.layout.dialogfragment_shopcart_subtract, null);
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Looked up on every call, because the same container object is returned for a reused
        // view.
        ll_goods_parent = (LinearLayout) view.findViewById(R.id.ll_goods_parent);
        this.inflater = inflater;
        // Adds five item rows when the view is first inflated; the count does not depend on any data.
        for (int i = 0; created && i < 5; i++) {
            View view = inflater.inflate(R.layout.layout_subtract_dialog_ietm, null);
            ll_goods_parent.addView(view);
        }

        return view;
    }
}
