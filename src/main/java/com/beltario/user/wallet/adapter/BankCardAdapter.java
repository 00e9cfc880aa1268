/*
 * Shows bank cards as rows of item_select_bank_card, filling in the bank name, a fixed card-type
 * label and the card number from each BankCardVo.
 */
package com.beltario.user.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.wallet.vo.BankCardVo;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter{
	ArrayList<BankCardVo> bankCardVos;
	Context mContext;
	public BankCardAdapter(Context context,ArrayList<BankCardVo> bankCardVos){
		mContext = context;
		this.bankCardVos= bankCardVos;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return bankCardVos==null?0:bankCardVos.size();
	}

	@Override
	public BankCardVo getItem(int position) {
		// No null or range check; the position must be below getCount().
		return bankCardVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			  // A recycled row is reused; only a missing one is inflated, with no parent passed.
			  convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_bank_card, null);
		}
		// Views are looked up on every bind because no holder is cached on the row.
		ImageView ivBankLogo = (ImageView) convertView.findViewById(R.id.iv_bank_logo);
		TextView tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
		TextView tv_bank_card_type = (TextView) convertView.findViewById(R.id.tv_bank_card_type);
		TextView tv_bank_card_no = (TextView) convertView.findViewById(R.id.tv_bank_card_no);

		BankCardVo bankCardVo = bankCardVos.get(position);
		tv_bank_name.setText(bankCardVo.getBankName());
		// Every card shows the same fixed type label.
		tv_bank_card_type.setText("银行卡");
		tv_bank_card_no.setText(bankCardVo.getBankCardNo());
		return convertView;
	}
}
