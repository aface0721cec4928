package app.live;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

/** A click listener that hands each click to onViewClick. */
public abstract class ViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
