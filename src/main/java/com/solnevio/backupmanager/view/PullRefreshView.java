package com.solnevio.backupmanager.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnevio.backupmanager.R;

/**
 * Pull-to-refresh for a ScrollView: a header sits hidden above the content; pulling the list down
 * from its top shows it, and letting go once it is fully shown calls actionCallback.onAction().
 * state: 0 idle, 1 pulling, 2 release to refresh, 3 refreshing.
 */
public final class PullRefreshView implements View.OnTouchListener {
    public int headerHeight;
    public int state = 0;
    public ProgressBar progressView;
    public ImageView arrowImage;
    public TextView hintText;
    public TextView updateTimeText;
    public ActionCallback actionCallback;
    private final ScrollView scrollView;
    private final LinearLayout header;
    private float startY = -1;

    public PullRefreshView(ScrollView scrollView, LinearLayout content, Context context) {
        this.scrollView = scrollView;
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.drawable.refresh_arrow_down);
        progressView = new ProgressBar(context);
        progressView.setVisibility(View.GONE);
        hintText = new TextView(context);
        hintText.setText("下拉刷新");
        updateTimeText = new TextView(context);
        updateTimeText.setVisibility(View.GONE);
        header.addView(arrowImage);
        header.addView(progressView);
        header.addView(hintText);
        header.addView(updateTimeText);
        content.addView(header, 0);
        // measure(0, 0) is UNSPECIFIED both ways and gives the header's natural height before
        // layout; a top padding of minus that height hides it.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        setHeaderPadding(-headerHeight);
        scrollView.setOnTouchListener(this);
        // a pull that starts on the list goes to the list, so it is watched there too
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setOnTouchListener(this);
        }
    }

    public final void setHeaderPadding(int top) {
        header.setPadding(0, top, 0, 0);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch that begins with the list scrolled down leaves startY at -1, so no pull is
            // tracked from it.
            startY = scrollView.getScrollY() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // A gesture that scrolls back to the top starts the pull from that point.
            if (startY < 0 && scrollView.getScrollY() == 0) {
                startY = event.getY();
            }
            float pulled = event.getY() - startY;
            // In state 3, moves and releases are ignored until code outside this method changes
            // the public state.
            if (startY >= 0 && state != 3 && pulled > 0) {
                if (state == 0 && v != scrollView) {
                    // the list lets go of the touch it began, so no tap or long press of its own follows
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // the header follows the finger at half its speed
                int top = (int) (pulled / 2) - headerHeight;
                setHeaderPadding(top);
                // With headerHeight 100, a 150 px pull gives top -25 (state 1), and a 200 px pull
                // gives 0 (state 2).
                state = top >= 0 ? 2 : 1;
                hintText.setText(state == 2 ? "松开刷新" : "下拉刷新");
                // Consuming the move keeps the ScrollView from scrolling while the header is
                // pulled.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            startY = -1;
            if (state == 2) {
                state = 3;
                setHeaderPadding(0);
                arrowImage.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                hintText.setText("正在刷新...");
                // actionCallback must be set before the first full pull is released, or this
                // throws NullPointerException.
                actionCallback.onAction();
                return true;
            } else if (state == 1) {
                state = 0;
                setHeaderPadding(-headerHeight);
            }
            break;
        }
        return false;
    }
}
