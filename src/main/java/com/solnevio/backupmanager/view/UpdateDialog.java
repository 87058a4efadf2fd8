/*
 * Wraps a dialog layout holding three alternative panels (loading, choice, error), with methods to
 * switch which panel is visible and to fill the choice panel's title, details and button handlers.
 * The constructor inflates the layout and caches each child view once, so every later method
 * relies on those IDs existing in that layout.
 */
package com.solnevio.backupmanager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnevio.backupmanager.R;

public final class UpdateDialog extends Dialog {

    private View loadingView;
    private View choiceView;
    private View errorView;
    private Button commitButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView detailsView;
    
	public UpdateDialog(Context context) {
		super(context, R.style.normalDialog);
		this.setContentView(R.layout.dialog_game_update);
		
		// These lookups must follow setContentView, since before it the dialog has no view tree
		// and each call would return null.
		this.loadingView = this.findViewById(R.id.dialog_loading_view);
		this.choiceView = this.findViewById(R.id.dialog_choice_view);
		this.errorView = this.findViewById(R.id.dialog_err_view);
		this.commitButton = (Button)this.findViewById(R.id.dialog_choice_commit);
		this.cancelButton = (Button)this.findViewById(R.id.dialog_choice_view_cancel);
		this.titleView = (TextView)this.findViewById(R.id.dialog_choice_view_title);
		this.detailsView = (TextView)this.findViewById(R.id.dialog_choice_view_details);
	}
	
  /**
   * Each switch sets all three panels explicitly, so exactly one stays visible whatever the
   * previous state was.
   */
  public final void showChoiceView()
  {
    this.loadingView.setVisibility(View.GONE);
    this.choiceView.setVisibility(View.VISIBLE);
    this.errorView.setVisibility(View.GONE);
  }
  
  public final void showErrorView() {
	    this.loadingView.setVisibility(View.GONE);
	    this.choiceView.setVisibility(View.GONE);
	    this.errorView.setVisibility(View.VISIBLE);
	  }
  
  public final void setCommitListener(View.OnClickListener listener) {
	  this.commitButton.setOnClickListener(listener);
  }
  
  public final void setCancelListener(View.OnClickListener listener) {
	  this.cancelButton.setOnClickListener(listener);
  }
  
  public final void setTitleText(String str) {
	  this.titleView.setText(str);
  }
  
  public final void setDetailsText(String str) {
	  this.detailsView.setText(str);
  }

}
