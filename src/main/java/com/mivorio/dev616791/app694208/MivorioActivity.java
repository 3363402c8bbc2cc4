package com.mivorio.dev616791.app694208;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen. The screens fill in the hooks below; onCreate reads them to set up the
 * theme, the layout, the toolbar and Up navigation.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    /**
     * How long after onCreate the delayed ad load runs.
     */
    private static final long DELAYED_AD_LOAD_MILLIS = 2000;

    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable()
    {
        @Override
        public void run()
        {
            onDelayedAdLoad();
        }
    };

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * True when the screen paints its own window background.
     */
    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    /**
     * True when the toolbar offers Up to the parent screen.
     */
    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Class names of the parent screen, in order of preference. Up goes to the first that exists.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * The style a detail screen lays over the app theme.
     */
    protected int getDetailOverridesResId()
    {
        return R.style.DetailOverrides_UnpinnedWithBackgroundImage;
    }

    /**
     * Runs once, some time after onCreate.
     */
    public void onDelayedAdLoad()
    {
    }

    protected void setToolbarTitle(int resId)
    {
        setTitle(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (isDetailActivity())
        {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor())
        {
            getWindow().setBackgroundDrawable(null);
        }
        setContentView();

        if (isToolbarEnabled())
        {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }

        Analytics.logEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            for (String name : getParentClassNamesArray())
            {
                try
                {
                    Intent intent = new Intent(this, Class.forName(name));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    return true;
                }
                catch (ClassNotFoundException e)
                {
                    // Try the next name.
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MivorioApplication.getInstance().interstitialHelper.onHostPaused();
    }

    @Override
    protected void onDestroy()
    {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
        MivorioApplication.getInstance().interstitialHelper.onHostDestroyed();
    }

    /**
     * Tells whether the app runs with the named theme.
     */
    public static class ThemeChecker
    {
        public boolean check(Context context, String themeName)
        {
            return themeName.equals(context.getString(R.string.theme_name));
        }
    }
}
