/*
 * Builds the home list from two parallel arrays: TITLES gives the string shown at each row and
 * GALLERIES the screen class that row opens. A tap hands the class at the tapped position to
 * ActivityLauncher, which may show an interstitial before starting it. The hook overrides tell
 * MivorioActivity.onCreate to skip the detail theme overrides, keep the window background, set up
 * the toolbar without an Up arrow and offer no parent screen.
 */
package com.mivorio.dev616791.app694208;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries and opens the one tapped. Every screen's Up leads here.
 */
public class Activity000 extends MivorioActivity
{
    /**
     * GALLERIES and TITLES must keep the same length and order, because row i shows TITLES[i] and
     * opens GALLERIES[i].
     */
    private static final Class<?>[] GALLERIES = {
            Gallery111575.class, Gallery111578.class, Gallery111581.class, Gallery180500.class, Gallery180502.class };
    private static final int[] TITLES = {
            R.string.Gallery111575_activity_title, R.string.Gallery111578_activity_title, R.string.Gallery111581_activity_title,
            R.string.Gallery180500_activity_title, R.string.Gallery180502_activity_title };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        // ArrayAdapter needs strings, so each resource id is resolved once here.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++)
        {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        // The click position indexes GALLERIES directly; for example, tapping the third row
        // (position 2) starts Gallery111581.
        list.setOnItemClickListener((parent, view, position, id) -> ActivityLauncher.launch(this, new Intent(this, GALLERIES[position])));
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.activity_000);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // No Up arrow, which matches the empty parent list below.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // With no names, the Up loop in MivorioActivity has nothing to try and falls through to
        // the default handling.
        return new String[0];
    }
}
