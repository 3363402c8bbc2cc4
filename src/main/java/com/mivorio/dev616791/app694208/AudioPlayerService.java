package com.mivorio.dev616791.app694208;

public final class AudioPlayerService
{
    /**
     * Names of the callbacks the audio player broadcasts.
     */
    public enum AudioPlayerCallbackAction
    {
        Paused
    }
}
