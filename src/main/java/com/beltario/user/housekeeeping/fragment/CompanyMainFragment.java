/*
 * Shows one radio button per person class of a company and keeps the area below it showing the
 * chosen class. Building the view adds the buttons, hooks the check listener and checks the first
 * button, which fires the listener and loads the first class at once. Every change of class, and
 * every updata call, replaces the list area with a new CompanyClassListFragment built from the
 * class's catid, shopId and the current searchKey.
 */
package com.beltario.user.housekeeeping.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltario.user.R;
import com.beltario.user.housekeeeping.bean.HouseCompanyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 家政公司的人员: 每个分类一个选项, 选中分类的人员由 CompanyClassListFragment 按检索字符列出
 */
public class CompanyMainFragment extends Fragment {
	private FragmentManager fm;
	private List<HouseCompanyBean.PersonClassData> classList;
	private String shopId;
	private String searchKey;
	private RadioGroup rgClass;

	public CompanyMainFragment() {
		this(null, new ArrayList<HouseCompanyBean.PersonClassData>(), null, null);
	}

	public CompanyMainFragment(FragmentManager fm, List<HouseCompanyBean.PersonClassData> classList, String shopId,
			String searchKey) {
		this.fm = fm;
		this.classList = classList;
		this.shopId = shopId;
		this.searchKey = searchKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_house_class_tabs, container, false);
		rgClass = (RadioGroup) view.findViewById(R.id.rg_house_class);
		// 选项的 id 即分类的序号
		for (int i = 0; i < classList.size(); i++) {
			RadioButton rb = new RadioButton(getActivity());
			// Button ids are the list indexes, so showClass can read the checked id back as a
			// position, e.g. checking the third button loads classList.get(2).
			rb.setId(i);
			rb.setText(classList.get(i).cat);
			rgClass.addView(rb);
		}
		rgClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showClass();
			}
		});
		if (!classList.isEmpty()) {
			rgClass.check(0);
		}
		return view;
	}

	/**
	 * 按新的检索字符重新列出选中分类的人员
	 */
	public void updata(String searchKey) {
		this.searchKey = searchKey;
		// With no classes nothing is checked and the id is -1; returning here avoids indexing the
		// list with it.
		if (rgClass.getCheckedRadioButtonId() < 0) {
			return;
		}
		showClass();
	}

	private void showClass() {
		String catid = classList.get(rgClass.getCheckedRadioButtonId()).catid;
		fm.beginTransaction().replace(R.id.fl_house_list, new CompanyClassListFragment(catid, shopId, searchKey)).commit();
	}
}
