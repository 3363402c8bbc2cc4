/*
 * Builds a detail page from its arguments bundle. newInstance stores the asset path, title and
 * caption as arguments and puts the caption state and the image store straight into fields.
 * onCreate restores the state after recreation, and onCreateView binds the texts and fetches the
 * photo through CaptionStore. While a decode is pending, the photo view's tag holds the asset
 * path, so ImageLoadTask applies its result only to a view still bound to that path.
 * setCaptionState works whether or not the view exists.
 */
package com.mivorio.dev616791.app694208;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: the photo, with its title and caption over it. A long press on
 * the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment
{
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_STATE = "captionState";
    private static final long CAPTION_FADE_MILLIS = 200;

    private CaptionStore captionStore;
    private boolean captionState;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionState, CaptionStore captionStore)
    {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        fragment.setArguments(args);
        // These two fields are not arguments, so they are lost when the system recreates the
        // fragment; onCreate restores or replaces both.
        fragment.captionState = captionState;
        fragment.captionStore = captionStore;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // The saved value overrides the one from newInstance, so captions hidden before a
            // recreation stay hidden.
            captionState = savedInstanceState.getBoolean(CAPTION_STATE);
        }
        if (captionStore == null)
        {
            // A page the system restored comes back without the store it was given.
            captionStore = CaptionStore.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View page = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        ((TextView) page.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) page.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = page.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(captionState ? View.VISIBLE : View.GONE);

        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = page.findViewById(R.id.photo);
        // The tag is set before load because load may start ImageLoadTask, whose onPostExecute
        // compares the tag with the path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = captionStore.load(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null)
        {
            photo.setImageDrawable(drawable);
            // On a cache hit the drawable is set at once and the tag cleared, which is the same
            // end state ImageLoadTask leaves after a decode.
            photo.setTag(null);
        }
        registerForContextMenu(photo);
        return page;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Once the view is gone, setCaptionState only records the state, which the next
        // onCreateView or onSaveInstanceState uses.
        captionPanel = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CAPTION_STATE, captionState);
    }

    /**
     * Shows or hides the caption, fading it when animate is set.
     */
    public void setCaptionState(boolean show, boolean animate)
    {
        captionState = show;
        if (captionPanel != null)
        {
            if (animate)
            {
                AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                fade.setDuration(CAPTION_FADE_MILLIS);
                captionPanel.startAnimation(fade);
            }
            // Visibility changes whether or not animate is set; the fade only adds the transition.
            captionPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
