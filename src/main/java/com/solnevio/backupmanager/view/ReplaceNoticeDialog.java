/*
 * Two-button notice dialog with a fixed layout and no settable text, where the caller wires the
 * cancel and confirm handlers. Neither button closes the dialog on its own, so the handlers must
 * call dismiss, and each setter replaces that button's earlier listener.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.solnevio.backupmanager.R;

public final class ReplaceNoticeDialog extends Dialog
{
    public ReplaceNoticeDialog ( Context context )
    {
        super ( context, R.style.normalDialog ) ;
        setContentView ( R.layout.dialog_replace_notice ) ;
        this.cancelButton = ((Button)findViewById ( R.id.replace_dialog_cancle ) ) ;
        this.confirmButton = ((Button)findViewById ( R.id.replace_dialog_confirm ) ) ;
    }

    public final void setCancelListener ( View.OnClickListener paramOnClickListener )
    {
        this.cancelButton.setOnClickListener ( paramOnClickListener ) ;
    }

    public final void setConfirmListener ( View.OnClickListener paramOnClickListener )
    {
        this.confirmButton.setOnClickListener ( paramOnClickListener ) ;
    }
    
    private Button cancelButton ;
    private Button confirmButton ;
}
