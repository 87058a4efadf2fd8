/*
 * Supplies a ViewPager with four full-screen guide pages. Each page is a plain View whose
 * background is one drawable, and tapping the last page finishes the host activity.
 */
package com.solnevio.backupmanager.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solnevio.backupmanager.R;

public final class GuideFinishPagerAdapter extends PagerAdapter {
    /**
     * This array sets the page count and order; whichever drawable is last gets the finishing
     * click listener.
     */
    private static final int[] guidePages = {R.drawable.guide_page_01, R.drawable.guide_page02, R.drawable.guide_page03, R.drawable.guide_page04};
    Activity activity;

    public GuideFinishPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return guidePages.length;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final Parcelable saveState() {
        // Returning null means the pager keeps no saved state for this adapter.
        return null;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // A new View is built on each instantiation and removed in destroyItem, so pages are never
        // cached here.
        View v = new View(this.activity);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setBackgroundResource(guidePages[position]);
        // Only the last page gets a click listener.
        if (position == guidePages.length - 1) {
            v.setOnClickListener(new FinishClickListener(this));
        }
        container.addView(v);
        return v;
    }
}
