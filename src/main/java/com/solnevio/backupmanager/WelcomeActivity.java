/*
 * Splash screen: posts a notification, waits one second, then opens MainActivity once the guide
 * flag is stored, or GuideActivity on the first run. Either way it then starts UpdataSerivce.
 */
package com.solnevio.backupmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solnevio.backupmanager.util.NotifyUtil;
import com.solnevio.backupmanager.service.UpdataSerivce;

public class WelcomeActivity extends Activity {
    private View backgroundView;
    private Handler handler;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_welcome);
        NotifyUtil.showNotification(this, 1, 0, 0);
        this.backgroundView = findViewById(R.id.welcome_bg);
        this.handler = new Handler();
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // guide_prefs/guide stays false until the first launch writes it, so only that
                // launch reaches the guide.
                if (getSharedPreferences("guide_prefs", MODE_PRIVATE).getBoolean("guide", false)) {
                    WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    WelcomeActivity.this.finish();
                } else {
                    SharedPreferences.Editor editor = WelcomeActivity.this.getSharedPreferences("guide_prefs", MODE_PRIVATE).edit();
                    editor.putBoolean("guide", true);
                    // commit writes synchronously, so the flag is stored before the guide opens.
                    editor.commit();
                    WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
                    WelcomeActivity.this.finish();
                }
                // Runs in both branches; finish only schedules closing, so the service is still
                // started from this context.
                WelcomeActivity.this.startService(new Intent(WelcomeActivity.this, UpdataSerivce.class));
            }
        }, 1000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a splash left before the delay ends opens nothing
        this.handler.removeCallbacksAndMessages(null);
    }
}
