package com.mivorio.dev616791.app694208;

/**
 * Told which grid position was tapped.
 */
public interface OnIndexChangedListener
{
    void onIndexChanged(int index);
}
