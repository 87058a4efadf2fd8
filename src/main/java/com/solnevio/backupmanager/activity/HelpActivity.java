/*
 * Shows the guide screens in a ViewPager whose pages come from a GuideFinishPagerAdapter tied to
 * this activity.
 */
package com.solnevio.backupmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.adapter.GuideFinishPagerAdapter;

public class HelpActivity extends Activity
{
	private ViewPager pager;
	private GuideFinishPagerAdapter pagerAdapter;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);//进入引导页面
		
		pager = (ViewPager) findViewById(R.id.act_guide_viewpager);
		pagerAdapter = new GuideFinishPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
	}
}
