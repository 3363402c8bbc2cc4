package com.mivorio.dev616791.app694208.ads;

/**
 * Where a banner sits.
 */
public enum AdPlacement
{
    CONTENT
}
