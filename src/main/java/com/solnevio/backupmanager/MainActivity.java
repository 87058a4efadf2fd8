/*
 * Hosts the four main tabs: a RadioGroup switches one frame between the control, hot, share and
 * settings fragments. Each fragment is created and added the first time its tab is chosen, then
 * kept and only hidden or shown, so it keeps its state while another tab is open. onCreate drops
 * saved fragment state and selects the control tab. Back key presses are handled here. Destroying
 * the activity clears the shared games, stops the download service and ends the process.
 */
package com.solnevio.backupmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.solnevio.backupmanager.fragment.ControlFragment;
import com.solnevio.backupmanager.fragment.HotBackupFragment;
import com.solnevio.backupmanager.fragment.SettingsFragment;
import com.solnevio.backupmanager.fragment.ShareFragment;
import com.solnevio.backupmanager.util.ExitHelper;
import com.solnevio.backupmanager.service.HotGameDownloadService;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Set by onCheckedChanged just before showFragment commits it; each transaction is begun and
     * committed once.
     */
    private FragmentTransaction transaction;
    private ControlFragment controlFragment;
    private SettingsFragment settingFragment;
    private ShareFragment shareFragment;
    private Fragment currentFragment;
    private RadioGroup tabGroup;
    private HotBackupFragment hotFragment;

    /**
     * Needs a transaction already begun in this.transaction. It hides the previous tab, shows the
     * new one and commits, so an add queued by the caller goes into the same commit.
     */
    private void showFragment(Fragment fragment) {
        if (this.currentFragment != null) {
            this.transaction.hide(this.currentFragment);
        }
        this.transaction.show(fragment);
        this.currentFragment = fragment;
        this.transaction.commit();
    }

    /**
     * isShown also checks ancestors, and GONE frees the bar's space for the fragment frame.
     */
    public final void hideTabBar() {
        if (this.tabGroup.isShown()) {
            this.tabGroup.setVisibility(View.GONE);
        }
    }

    public final void showTabBar() {
        if (!this.tabGroup.isShown()) {
            this.tabGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.control: {
                Log.v("MainActivity", "control");
                // A fresh transaction is needed on every switch, since showFragment commits it and
                // a committed transaction cannot be reused.
                this.transaction = getSupportFragmentManager().beginTransaction();
                if (this.controlFragment == null) {
                    this.controlFragment = new ControlFragment();
                    this.transaction.add(R.id.fl_main, this.controlFragment);
                }
                showFragment(this.controlFragment);
                break;
            }
            case R.id.hot: {
                Log.v("MainActivity", "hot");
                this.transaction = getSupportFragmentManager().beginTransaction();
                if (this.hotFragment == null) {
                    this.hotFragment = new HotBackupFragment();
                    this.transaction.add(R.id.fl_main, this.hotFragment);
                }
                showFragment(this.hotFragment);
                break;
            }
            case R.id.share: {
                Log.v("MainActivity", "share");
                this.transaction = getSupportFragmentManager().beginTransaction();
                if (this.shareFragment == null) {
                    this.shareFragment = new ShareFragment();
                    this.transaction.add(R.id.fl_main, this.shareFragment);
                }
                showFragment(this.shareFragment);
                break;
            }
            case R.id.setting: {
                Log.v("MainActivity", "setting");
                this.transaction = getSupportFragmentManager().beginTransaction();
                if (this.settingFragment == null) {
                    this.settingFragment = new SettingsFragment();
                    this.transaction.add(R.id.fl_main, this.settingFragment);
                }
                showFragment(this.settingFragment);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
            }
            // Removing the support library's saved fragment state before super.onCreate stops the
            // FragmentManager from restoring old fragments, which the still-null fields here would
            // not track.
            bundle.remove("android:support:fragments");
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        View control = findViewById(R.id.control);
        this.tabGroup = (RadioGroup) findViewById(R.id.rg_main);
        this.tabGroup.setOnCheckedChangeListener(this);
        // Clicking the control button checks it, which fires onCheckedChanged to add and show
        // ControlFragment as the first tab.
        control.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application_Backup_Manager.getShares().clear();
        stopService(new Intent(this, HotGameDownloadService.class));
        // Ends the process, which also discards the static lists in Application_Backup_Manager.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the control list's edit mode, BACK leaves that mode first.
        // Otherwise BACK opens the exit dialog instead of closing the activity.
        if (this.controlFragment.isVisible() && !this.controlFragment.listAdapter.manageMode && keyCode == KeyEvent.KEYCODE_BACK) {
            this.controlFragment.enterManageMode();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitHelper.showExitDialog(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
