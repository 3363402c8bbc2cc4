package com.mivorio.dev616791.app694208;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    /**
     * Asks Glide to prefer full 32-bit ARGB_8888 decoding.
     */
    @Override
    public final void a(f_2 builder) {
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
