/*
 * Checks that Glide, built for the test application, picked up the app's module and decodes in
 * ARGB_8888, reading the decode format through reflection.
 */
package com.mivorio.dev616791.app694208;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest
{
    @Test
    public void glideReadsTheModuleFromTheManifestAndDecodesInArgb8888() throws Exception
    {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());

        // Glide keeps its decode format to itself; without the module it is PREFER_RGB_565.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        // setAccessible lets invoke reach the method. If Glide renames or drops it,
        // getDeclaredMethod throws NoSuchMethodException and the test errors.
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}
