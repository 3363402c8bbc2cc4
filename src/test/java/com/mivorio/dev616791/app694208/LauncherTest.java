/*
 * Opens the launcher screen and checks its title, that the list holds five gallery entries, and
 * that tapping the third entry starts Gallery111581.
 */
package com.mivorio.dev616791.app694208;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    @Test
    public void listsTheFiveGalleriesAndOpensTheOneTapped()
    {
        Activity000 launcher = Robolectric.setupActivity(Activity000.class);
        ListView list = (ListView) launcher.findViewById(R.id.list);

        assertEquals("Photo Galleries", launcher.getTitle().toString());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Gallery 3", list.getAdapter().getItem(2));

        // Position 2 is "Gallery 3", the entry checked just above; the id passed matches the
        // position.
        list.performItemClick(null, 2, 2);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Gallery111581.class.getName(), started.getComponent().getClassName());
    }
}
