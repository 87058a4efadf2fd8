/*
 * Inflates the list_status layout and shows one of six panels: loading, empty message, generic
 * error, no network, a no-network panel with refresh and use-local-data buttons, and no backup.
 * Every show method makes the whole view visible, hides the other five panels, stops or starts the
 * loading animation, and wires the given click listeners onto buttons inside the chosen panel,
 * while hide collapses the whole view. Panel fields are resolved in onFinishInflate, so the view
 * has to come from XML and finish inflating before any show method runs.
 */
package com.solnevio.backupmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevio.backupmanager.R;
import com.solnevio.backupmanager.util.NetworkUtil;

public class List_status_view extends LinearLayout
{
    public List_status_view ( Context context, AttributeSet attrs )
    {
        super ( context, attrs ) ;
        // Inflating with a null parent drops the layout root's layout_ attributes, so addView
        // gives it LinearLayout's default parameters.
        this.statusLayout = LayoutInflater.from ( getContext () ).inflate ( R.layout.list_status, null ) ;
        addView ( this.statusLayout ) ;
    }

    public final void hide ()
    {
        // The whole status view stops taking layout space.
        setVisibility ( View.GONE ) ;
    }

    public final void showNetworkError ( View.OnClickListener paramOnClickListener )
    {
        // The branch depends on live connectivity, not on the caller: offline shows the no-network
        // panel, whose wifi and wap buttons open system settings, and online shows the error panel
        // with a refresh button.
        if ( !( NetworkUtil.isNetworkAvailable ( getContext () ) ))
        {
            setVisibility ( View.VISIBLE ) ;
            this.noNetGameView.setVisibility ( View.GONE ) ;
            this.noBackupView.setVisibility ( View.GONE ) ;
            this.errorView.setVisibility ( View.GONE ) ;
            this.emptyView.setVisibility ( View.GONE ) ;
            this.loadingView.setVisibility ( View.GONE ) ;
            this.noNetworkView.setVisibility ( View.VISIBLE ) ;
            this.loadingView.clearAnimation () ;
            
            // New listener objects are created on every call, and setOnClickListener replaces
            // earlier ones, so repeated calls don't stack handlers.
            statusLayout.findViewById ( R.id.list_status_wifi ).setOnClickListener ( 
                new WifiSettingsClickListener ( this ) ) ;
            this.statusLayout.findViewById ( R.id.list_status_wap ).setOnClickListener (
                new WapSettingsClickListener ( this ) ) ;
        }
        else
        {
            setVisibility ( View.VISIBLE ) ;
            this.noNetGameView.setVisibility ( View.GONE ) ;
            this.noBackupView.setVisibility ( View.GONE ) ;
            this.errorView.setVisibility ( View.VISIBLE ) ;
            this.emptyView.setVisibility ( View.GONE ) ;
            this.loadingView.setVisibility ( View.GONE ) ;
            this.noNetworkView.setVisibility ( View.GONE ) ;
            this.loadingView.clearAnimation () ;
            // The caller's listener is used only here, in the connected case; offline it is
            // ignored.
            this.errorView.findViewById ( R.id.list_status_refresh ).setOnClickListener ( paramOnClickListener ) ;
        }
    }

    public final void showMyGameView ( View.OnClickListener refreshListener, View.OnClickListener dataListener )
    {
        setVisibility ( View.VISIBLE ) ;
        this.noNetGameView.setVisibility ( View.VISIBLE ) ;
        this.noBackupView.setVisibility ( View.GONE ) ;
        this.errorView.setVisibility ( View.GONE ) ;
        this.emptyView.setVisibility ( View.GONE ) ;
        this.loadingView.setVisibility ( View.GONE ) ;
        this.noNetworkView.setVisibility ( View.GONE ) ;
        this.loadingView.clearAnimation () ;
        // Both buttons get the caller's handlers, and neither one hides the panel, so each handler
        // must change state by calling another show method or hide.
        this.noNetGameView.findViewById ( R.id.list_status_mygame_refresh ).setOnClickListener ( refreshListener ) ;
        this.noNetGameView.findViewById ( R.id.list_status_mygame_uselocaldata ).setOnClickListener ( dataListener ) ;
    }

    public final void showEmpty ( String msg )
    {
        setVisibility ( View.VISIBLE ) ;
        this.noNetGameView.setVisibility ( View.GONE ) ;
        this.noBackupView.setVisibility ( View.GONE ) ;
        this.errorView.setVisibility ( View.GONE ) ;
        this.emptyView.setVisibility ( View.VISIBLE ) ;
        // A null msg shows empty text, since TextView.setText treats null as empty.
        this.emptyText.setText ( msg ) ;
        this.noNetworkView.setVisibility ( View.GONE ) ;
        this.loadingView.setVisibility ( View.GONE ) ;
        this.loadingView.clearAnimation () ;
    }

    public final void showLoading ()
    {
        setVisibility ( View.VISIBLE ) ;
        this.noNetGameView.setVisibility ( View.GONE ) ;
        this.noBackupView.setVisibility ( View.GONE ) ;
        this.errorView.setVisibility ( View.GONE ) ;
        this.emptyView.setVisibility ( View.GONE ) ;
        this.noNetworkView.setVisibility ( View.GONE ) ;
        this.loadingView.setVisibility ( View.VISIBLE ) ;
        // start loads a new animation and replaces any running one, so calling showLoading twice
        // restarts the spin rather than stacking it.
        this.loadingView.start () ;
    }

    public final void showNoBackup ( View.OnClickListener crbackupClickListener )
    {
        setVisibility ( View.VISIBLE ) ;
        this.noNetGameView.setVisibility ( View.GONE ) ;
        this.noBackupView.setVisibility ( View.VISIBLE ) ;
        this.errorView.setVisibility ( View.GONE ) ;
        this.emptyView.setVisibility ( View.GONE ) ;
        this.noNetworkView.setVisibility ( View.GONE ) ;
        this.loadingView.setVisibility ( View.GONE ) ;
        this.noBackupView.findViewById ( R.id.list_commit_backup ).setOnClickListener ( crbackupClickListener ) ;
        // Clearing after wiring the button still stops any spin left over from showLoading.
        this.loadingView.clearAnimation () ;
    }

    /**
     * The getters expose the raw panels so callers can adjust content beyond what the show methods
     * set; they return null before onFinishInflate.
     */
    public View getEmptyView ()
    {
        return this.emptyView;
    }

    public View getErrorView ()
    {
        return this.errorView;
    }

    public LoadingView getLoadingView ()
    {
        return this.loadingView;
    }

    public View getNoBackupView ()
    {
        return this.noBackupView;
    }

    public View getNoNetGameView ()
    {
        return this.noNetGameView;
    }

    @Override
    protected void onFinishInflate ()
    {
        super.onFinishInflate ();
        // The constructor has already added statusLayout as a child, so the panels are searched
        // for directly inside it.
        this.emptyView = this.statusLayout.findViewById ( R.id.list_empty_status ) ;
        this.noBackupView = this.statusLayout.findViewById ( R.id.list_nobackup_status ) ;
        this.errorView = this.statusLayout.findViewById ( R.id.list_error_status ) ;
        this.noNetworkView = this.statusLayout.findViewById ( R.id.list_no_network_status ) ;
        this.noNetGameView = this.statusLayout.findViewById ( R.id.list_no_network_mygame_status ) ;
        this.emptyText = ((TextView)this.statusLayout.findViewById ( R.id.list_empty_status_text ) ) ;
        this.loadingView = ((LoadingView)this.statusLayout.findViewById ( R.id.loading_view ) ) ;
    }

    private View statusLayout ;
    private LoadingView loadingView ;
    private TextView emptyText ;
    private View emptyView ;
    private View errorView ;
    private View noBackupView ;
    private View noNetGameView ;
    private View noNetworkView ;
}
