/*
 * Shows one radio button per housekeeping category and keeps the area below it showing the chosen
 * category's workers. Creating the view adds the buttons, hooks the listener and checks the first,
 * which loads that category at once. Each change of category, and each updata call, replaces the
 * list area with a new HouseKeepingClassFragment built from the category's catid, the current
 * cityId and the current filter.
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
import com.beltario.user.housekeeeping.bean.CategoryBean;
import com.beltario.user.housekeeeping.bean.SelectorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 家政人员: 每个服务类别一个选项, 选中类别的人员由 HouseKeepingClassFragment 按城市和筛选条件列出
 */
public class HouseMainListFragment extends Fragment {
	private FragmentManager fm;
	private List<CategoryBean.CatListInfo> titleList;
	private String cityId;
	/**
	 * Five empty strings, the no-filter value, until updata passes a real selector.
	 */
	private SelectorBean selectorInfo = new SelectorBean("", "", "", "", "");
	private RadioGroup rgHouseClass;

	public HouseMainListFragment() {
		this(null, new ArrayList<CategoryBean.CatListInfo>(), null);
	}

	public HouseMainListFragment(FragmentManager fm, List<CategoryBean.CatListInfo> titleList, String cityId) {
		this.fm = fm;
		this.titleList = titleList;
		this.cityId = cityId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_house_class_tabs, container, false);
		rgHouseClass = (RadioGroup) view.findViewById(R.id.rg_house_class);
		// 选项的 id 即类别的序号
		for (int i = 0; i < titleList.size(); i++) {
			RadioButton rb = new RadioButton(getActivity());
			// Ids equal list indexes, so the checked id doubles as the position in titleList.
			rb.setId(i);
			rb.setText(titleList.get(i).cat);
			rgHouseClass.addView(rb);
		}
		rgHouseClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showClass();
			}
		});
		if (!titleList.isEmpty()) {
			rgHouseClass.check(0);
		}
		return view;
	}

	/**
	 * 换了城市或筛选条件: 重新列出选中类别的人员
	 */
	public void updata(String cityId, SelectorBean selectorInfo) {
		this.cityId = cityId;
		// Both values are stored before showClass so the new list fragment is built with them;
		// with nothing checked they are kept for the next category choice.
		this.selectorInfo = selectorInfo;
		showClass();
	}

	private void showClass() {
		int checkedId = rgHouseClass.getCheckedRadioButtonId();
		if (checkedId < 0) {
			return;
		}
		String catid = titleList.get(checkedId).catid;
		fm.beginTransaction().replace(R.id.fl_house_list, new HouseKeepingClassFragment(catid, cityId, selectorInfo)).commit();
	}
}
