/*
 * Shows the first-run guide by filling the guide layout's ViewPager with pages from
 * GuideMainPagerAdapter. WelcomeActivity opens it only on the launch that first stores the guide
 * flag.
 */
package com.solnevio.backupmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.solnevio.backupmanager.adapter.GuideMainPagerAdapter;

public class GuideActivity extends Activity {
    
    private ViewPager pager = null;
    private GuideMainPagerAdapter guideAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_guide);
        
        pager = (ViewPager) findViewById(R.id.act_guide_viewpager);
        guideAdapter = new GuideMainPagerAdapter(this);
        pager.setAdapter(guideAdapter);
    }
}
