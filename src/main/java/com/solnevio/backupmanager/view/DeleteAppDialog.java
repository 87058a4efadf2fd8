/*
 * Delete confirmation dialog that switches between a choice panel, with cancel and confirm
 * buttons, and a loading panel with a spinning indicator. setButtonListeners both wires the
 * buttons and resets to the choice panel, so it sets the dialog's starting state. showLoading then
 * switches to the spinner, and finishLoading stops it and dismisses. Touches outside the dialog
 * don't cancel it.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnevio.backupmanager.R;

public final class DeleteAppDialog extends Dialog
{
    public DeleteAppDialog ( Context context )
    {
        super ( context, R.style.normalDialog ) ;
        setContentView ( R.layout.dialog_del_app ) ;
        setCanceledOnTouchOutside ( false ) ;
        this.choiceView = findViewById ( R.id.dialog_delapp_choiceview ) ;
        this.loadingView = findViewById ( R.id.dialog_delapp_loadingview ) ;
        this.cancelButton = ((Button)findViewById ( R.id.dialog_delapp_cancle ) ) ;
        this.confirmButton = ((Button)findViewById ( R.id.dialog_delapp_confirm ) ) ;
        this.loadingIndicator = ((LoadingView)findViewById ( R.id.dialog_delapp_loading ) ) ;
        this.messageView = ((TextView)findViewById ( R.id.dialog_delapp_textview) ) ;
    }

    public final void finishLoading ()
    {
        this.loadingIndicator.stop () ;
        dismiss () ;
    }

    /**
     * Also stops the indicator, so calling it after showLoading returns the dialog to a still
     * choice panel; the buttons don't dismiss on their own, so the given listeners must do it.
     */
    public final void setButtonListeners ( View.OnClickListener paramOnClickListener, View.OnClickListener confirmListener )
    {
        this.choiceView.setVisibility ( View.VISIBLE ) ;
        this.loadingView.setVisibility ( View.GONE ) ;
        this.cancelButton.setOnClickListener ( paramOnClickListener ) ;
        this.confirmButton.setOnClickListener ( confirmListener ) ;
        this.loadingIndicator.stop () ;
    }

    public final void setMessage ( String str )
    {
        this.messageView.setText ( str ) ;
    }

    public final void showLoading ()
    {
        this.choiceView.setVisibility ( View.GONE ) ;
        this.loadingView.setVisibility ( View.VISIBLE ) ;
        this.loadingIndicator.start () ;
    }

    private View choiceView ;
    private View loadingView ;
    private Button cancelButton ;
    private Button confirmButton ;
    private LoadingView loadingIndicator ;
    private TextView messageView ;
    
}
