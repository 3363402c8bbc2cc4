package com.mivorio.dev616791.app694208;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detail screens' photo pager.
 */
public class PhotoViewPager extends ViewPager
{
    /**
     * The page view in use; the screens clear it when the page changes.
     */
    View activeView;

    public PhotoViewPager(Context context)
    {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
