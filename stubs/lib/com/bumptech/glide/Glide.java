// Replaces Glide.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

public class Glide {
    private static Glide glide;

    public final RequestManagerRetriever requestManagerRetriever = new RequestManagerRetriever();
    final GlideContext glideContext = new GlideContext();

    /**
     * Ignores context, unlike the library's initializing get.
     */
    public static synchronized Glide get(Context context) {
        if (glide == null) {
            glide = new Glide();
        }
        return glide;
    }
}
