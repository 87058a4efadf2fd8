/*
 * Single-button notice dialog whose confirm handler is set by the caller; touches outside don't
 * cancel it, the back key still can, and the button only closes it if the handler dismisses.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.solnevio.backupmanager.R;

public final class NoSuchFileDialog extends Dialog
{
    public NoSuchFileDialog ( Context context )
    {
        super ( context, R.style.normalDialog ) ;
        setCanceledOnTouchOutside ( false ) ;
        setContentView ( R.layout.dialog_nosuchfile_notice ) ;
        this.confirmButton = ((Button)findViewById ( R.id.dialog_nosuchfile_confirm ) ) ;
    }

    public final void setConfirmListener ( View.OnClickListener paramOnClickListener )
    {
        this.confirmButton.setOnClickListener ( paramOnClickListener ) ;
    }
    
    private Button confirmButton ;
}
