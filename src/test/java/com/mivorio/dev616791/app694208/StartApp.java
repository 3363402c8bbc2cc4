package com.mivorio.dev616791.app694208;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the launcher starts it: prints the home screen's
 * title and the galleries it lists, and saves a picture of the screen to target/launcher.png.
 * Not part of the test run; the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Activity000 launcher = Robolectric.setupActivity(Activity000.class);
        Screens.idle();
        System.out.println("Screen: " + launcher.getTitle());
        ListView list = (ListView) launcher.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            System.out.println("  " + list.getAdapter().getItem(i));
        }

        View screen = launcher.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/launcher.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
