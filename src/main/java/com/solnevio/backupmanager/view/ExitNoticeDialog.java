/*
 * Confirmation dialog with a message, a checkbox and cancel and confirm buttons; the caller
 * supplies both click handlers and reads the checkbox through getCheckBox. Neither button closes
 * the dialog by itself, so the handlers must dismiss it, and setting a listener again replaces the
 * earlier one.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solnevio.backupmanager.R;

public final class ExitNoticeDialog extends Dialog
{
    public ExitNoticeDialog ( Context context )
    {
        super ( context, R.style.normalDialog ) ;
        setContentView ( R.layout.dialog_exit_notice ) ;
        this.cancelButton = ((Button)findViewById ( R.id.dialog_exit_cancle ) ) ;
        this.confirmButton = ((Button)findViewById ( R.id.dialog_exit_confirm ) ) ;
        this.checkBox = ((CheckBox)findViewById ( R.id.dialog_exit_checkbox ) ) ;
        this.messageView = ((TextView)findViewById ( R.id.dialog_exit_textview ) ) ;
    }

    /**
     * Returns the live CheckBox, so isChecked reflects the user's current choice at the moment a
     * handler reads it.
     */
    public final CheckBox getCheckBox ()
    {
        return this.checkBox ;
    }

    public final void setCancelListener ( View.OnClickListener paramOnClickListener )
    {
        this.cancelButton.setOnClickListener ( paramOnClickListener ) ;
    }

    public final void setConfirmListener ( View.OnClickListener paramOnClickListener )
    {
        this.confirmButton.setOnClickListener ( paramOnClickListener ) ;
    }

    public final void setMessage ( String str )
    {
        this.messageView.setText ( str ) ;
    }
    
    private Button cancelButton ;
    private CheckBox checkBox ;
    private Button confirmButton ;
    private TextView messageView ;
}
