/*
 * Modal dialog with three stacked panels (basic message, input and loading), and each show method
 * makes exactly one of them visible. Touches outside the dialog don't cancel it, and the basic
 * panel's button dismisses it through DismissClickListener. Callers fill the input panel
 * themselves via getInputView.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.backupmanager.R;

public final class BackupDialog extends Dialog
{
    public BackupDialog ( Context context )
    {
        super ( context, R.style.normalDialog ) ;
        setCanceledOnTouchOutside ( false ) ;
        setContentView ( R.layout.dialog_backup ) ;
        this.basicView = findViewById ( R.id.basic_view ) ;
        this.inputView = findViewById ( R.id.input_view ) ;
        this.loadingView = findViewById(R.id.loading_view) ;
        this.basicView.findViewById ( R.id.basic_view_button ) ;
        this.basicImage = ((ImageView)findViewById(R.id.basic_view_imageview) ) ;
        this.basicText = ((TextView)findViewById(R.id.basic_view_text) ) ;
        findViewById ( R.id.basic_view_button ).setOnClickListener ( new DismissClickListener ( this ) ) ;
        this.loadingIndicator = ((LoadingView)findViewById(R.id.loading) ) ;
    }

    /**
     * Dismisses first and then stops the indicator; this is the only place the loading animation
     * is stopped, since showInput and showMessage merely hide its panel.
     */
    public final void closeLoading ()
    {
        dismiss () ;
        this.loadingIndicator.stop () ;
    }

    public final View getInputView ()
    {
        return this.inputView ;
    }

    public final void showInput ()
    {
        this.basicView.setVisibility ( View.GONE ) ;
        this.inputView.setVisibility ( View.VISIBLE ) ;
        this.loadingView.setVisibility ( View.GONE ) ;
    }

    public final void showLoading ()
    {
        this.basicView.setVisibility ( View.GONE ) ;
        this.inputView.setVisibility ( View.GONE ) ;
        this.loadingView.setVisibility ( View.VISIBLE ) ;
        // Each call starts a fresh animation, because LoadingView.start loads it anew from
        // resources.
        this.loadingIndicator.start () ;
    }

    /**
     * A null message shows empty text, since TextView.setText treats null as empty.
     */
    public final void showMessage ( final String message )
    {
        this.basicView.setVisibility ( View.VISIBLE ) ;
        this.inputView.setVisibility ( View.GONE ) ;
        this.loadingView.setVisibility ( View.GONE ) ;
        this.basicText.setText ( message ) ;
    }

    private ImageView basicImage ;
    private TextView basicText ;
    private View basicView ;
    private View inputView ;
    private View loadingView ;
    private LoadingView loadingIndicator ;
}
