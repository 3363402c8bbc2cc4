/*
 * Keeps RecyclerView behavior but drops the adapter whenever the view leaves its window; the
 * constructors only pass their arguments to the parent.
 */
package com.mivorio.dev616791.app694208;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the current child views when the adapter is
        // cleared.
        swapAdapter(null, true);
    }
}
