/*
 * Dialog holding only a spinning LoadingView: startLoading runs the animation without showing the
 * dialog, so callers also call show, and finishLoading stops the animation before dismissing.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;

import com.solnevio.backupmanager.R;

public final class CommitLoadingDialog extends Dialog
{
    public CommitLoadingDialog ( Context context )
    {
        super( context, R.style.normalDialog ) ;
        setContentView ( R.layout.dialog_commit_loading ) ;
        this.loadingView = ((LoadingView)findViewById ( R.id.dialog_commit_loading ) );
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
