package com.mivorio.dev616791.app694208;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread and puts it into the CaptionStore. The image is set on
 * the view only if the view's tag still holds the asset path, that is, if the view has not been
 * bound to another photo meanwhile.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
    private final ImageView imageView;
    private final String assetPath;
    private final Resources resources;

    public ImageLoadTask(ImageView imageView, String assetPath)
    {
        this.imageView = imageView;
        this.assetPath = assetPath;
        this.resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params)
    {
        try
        {
            InputStream in = resources.getAssets().open(assetPath);
            try
            {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable)
    {
        if (drawable != null)
        {
            CaptionStore.getInstance(imageView.getContext()).put(assetPath, drawable);
            if (assetPath.equals(imageView.getTag()))
            {
                imageView.setImageDrawable(drawable);
                imageView.setTag(null);
            }
        }
    }
}
