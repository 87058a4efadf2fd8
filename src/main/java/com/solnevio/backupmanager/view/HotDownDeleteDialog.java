/*
 * Two-button confirm dialog using the DialogActivity style, with a title, message and button
 * handlers set by the caller; the buttons don't dismiss it unless the handlers do.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnevio.backupmanager.R;

public final class HotDownDeleteDialog extends Dialog
{
    public HotDownDeleteDialog ( Context context )
    {
        // Unlike several sibling dialogs, this one leaves touch-outside cancelling at the style's
        // default.
        super ( context, R.style.DialogActivity ) ;
        setContentView ( R.layout.hot_down_del_dialog ) ;
        this.cancelButton = ((Button)findViewById ( R.id.hot_down_del_dialog_cancle ) ) ;
        this.confirmButton = ((Button)findViewById ( R.id.hot_down_del_dialog_confirm ) );
        this.messageView = ((TextView)findViewById ( R.id.hot_down_del_dialog_textview ) ) ;
        this.titleView = ((TextView)findViewById ( R.id.hot_dialog_title ) ) ;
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

    /**
     * This String overload writes to the layout's hot_dialog_title TextView, not the window title;
     * a call whose argument is typed CharSequence or int still reaches Dialog.setTitle instead.
     */
    public final void setTitle ( String str )
    {
        this.titleView.setText ( str ) ;
    }
    
    private Button cancelButton ;
    private Button confirmButton ;
    private TextView messageView ;
    private TextView titleView ;
}
