/*
 * Opens system settings from the status view's context: on API 11 and above it opens the general
 * settings screen, and on API 10 or lower the wireless settings screen. For example, SDK_INT 10
 * fails the > 10 test and takes the wireless branch.
 */
package com.solnevio.backupmanager.view;

import android.content.Intent;
import android.os.Build;
import android.view.View;

final class WapSettingsClickListener implements View.OnClickListener
{
    WapSettingsClickListener ( List_status_view statusview )
    {
        this.statusView = statusview ;
    }

    @Override
    public final void onClick ( View view )
    {
        if ( Build.VERSION.SDK_INT > 10 )
            this.statusView.getContext().startActivity ( new Intent ( "android.settings.SETTINGS" ) ) ;
        else
            this.statusView.getContext().startActivity ( new Intent ( "android.settings.WIRELESS_SETTINGS" ) ) ;
    }
    
    private List_status_view statusView ;
}
