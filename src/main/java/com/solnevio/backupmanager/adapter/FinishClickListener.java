/*
 * Finishes the host activity when the last page of GuideFinishPagerAdapter is tapped, without
 * opening another screen.
 */
package com.solnevio.backupmanager.adapter;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final GuideFinishPagerAdapter adapter;

    FinishClickListener(GuideFinishPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.activity.finish();
    }
}
