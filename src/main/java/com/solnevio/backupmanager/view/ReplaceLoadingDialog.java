/*
 * Spinner-only dialog that touches outside can't cancel: startLoading begins the animation but
 * doesn't show the dialog, so callers also call show, and finishLoading stops the spin before
 * dismissing.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;

import com.solnevio.backupmanager.R;

public final class ReplaceLoadingDialog extends Dialog
{
    public ReplaceLoadingDialog ( Context context )
    {
        super ( context, R.style.normalDialog ) ;
        setCanceledOnTouchOutside ( false ) ;
        setContentView ( R.layout.dialog_replace_loading ) ;
        this.loadingView = ((LoadingView)findViewById ( R.id.dialog_replace_loading ) ) ;
    }

    public final void finishLoading ()
    {
        this.loadingView.stop () ;
        dismiss () ;
    }

    public final void startLoading ()
    {
        this.loadingView.start () ;
    }
    
    private LoadingView loadingView ;
}
