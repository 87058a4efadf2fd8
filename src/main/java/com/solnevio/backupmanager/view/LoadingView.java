/*
 * ImageView that spins by playing the loading animation resource: start loads a fresh Animation on
 * each call, replacing any running one, and stop clears it.
 */
package com.solnevio.backupmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solnevio.backupmanager.R;

public class LoadingView extends ImageView
{
    public LoadingView ( Context context, AttributeSet attrs )
    {
        super ( context, attrs);
    }

    public final void stop ()
    {
        clearAnimation ();
    }

    public void start()
    {
        startAnimation ( AnimationUtils.loadAnimation ( getContext (), R.anim.loading ) ) ;
    }
}
