package com.mivorio.dev616791.app694208;

/**
 * When InterstitialHelperBase runs the action given to show.
 */
public final class ActionTiming
{
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_PAUSE = 2;
    public static final int ON_PAUSE_OR_DESTROY = 3;
}
