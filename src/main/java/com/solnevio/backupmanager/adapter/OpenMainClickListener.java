/*
 * Opens MainActivity from the last guide page and then finishes the guide activity, so going back
 * from the main screen does not return to the guide.
 */
package com.solnevio.backupmanager.adapter;

import android.content.Intent;
import android.view.View;

import com.solnevio.backupmanager.MainActivity;

final class OpenMainClickListener implements View.OnClickListener {
    final GuideMainPagerAdapter adapter;

    OpenMainClickListener(GuideMainPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.activity.startActivity(new Intent(this.adapter.activity, MainActivity.class));
        this.adapter.activity.finish();
    }
}
