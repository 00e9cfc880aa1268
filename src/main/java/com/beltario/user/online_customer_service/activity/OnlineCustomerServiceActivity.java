/*
 * Shows the online customer-service screen: a title bar with a back button and a ViewPager holding
 * one VicinityServiceFragment page titled by CONTENT. The pager's adapter reads the page count and
 * titles from CONTENT and the pages from the fragments list, so the two must be filled together,
 * as onCreate does. Each page the adapter hands out is remembered in fg, which onKeyDown checks
 * before forwarding key presses.
 */
package com.beltario.user.online_customer_service.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.online_customer_service.fragment.PropertyServiceFragment;
import com.beltario.user.online_customer_service.fragment.VicinityServiceFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OnlineCustomerServiceActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Tab titles; its length, not the size of the fragments list, is the page count.
     */
    private String[] CONTENT;
    private long firstMillis = 0;// 第一次点击时间
    private long timeLong = 600;// 点击间隔时间
    private List<Fragment> fragments;
    private ViewPager pager;
    /**
     * Last fragment returned by getItem; null until the pager asks for a page.
     */
    private Fragment fg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_online_customer_service);

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);


        // firstMillis starts at 0 in a new activity, so value is the device uptime; e.g. 50000 ms
        // of uptime gives 50000 > 600 and the screen is built.
        long secondMillis = SystemClock.uptimeMillis();
        long value = secondMillis - firstMillis;
        if(value>timeLong){
            firstMillis = secondMillis;
                TabPageIndicator indicator = (TabPageIndicator) this
                        .findViewById(R.id.indicator);
                CONTENT = new String[1];
                CONTENT[0] = "scities客服";
                fragments = new ArrayList<Fragment>();
                fragments.add(new VicinityServiceFragment());
                // With only one tab the tab strip is hidden, yet it is still bound to the pager
                // below.
                indicator.setVisibility(View.GONE);
                TextView tx_Communityname = ((TextView) findViewById(R.id.tx_Communityname));
                tx_Communityname.setText("scities客服");
                pager = (ViewPager) findViewById(R.id.service_pager);
                MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
                        getSupportFragmentManager(), fragments);
                pager.setAdapter(adapter);
                indicator.setViewPager(pager);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }

    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm,
                                      List<Fragment> fragments) {

            super(fm);
            this.fragments = fragments;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Called when the pager creates a page, so fg holds the page most recently created,
            // not necessarily the one on screen.
            fg = fragments.get(position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within CONTENT; e.g. position 0 gives "SCITIES客服".
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forwards the key to the static PropertyServiceFragment handler only when the last
        // created page is of that type; the event then still goes to the default handling, so back
        // still closes the activity.
        if (fg instanceof PropertyServiceFragment) {
            PropertyServiceFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
