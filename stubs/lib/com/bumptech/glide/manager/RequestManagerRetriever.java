// Replaces Glide's RequestManagerRetriever.
package com.bumptech.glide.manager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Every call makes a new manager; Glide reuses one per lifecycle.
 */
public class RequestManagerRetriever {
    public RequestManager get(Context context) {
        return new RequestManager(Glide.get(context), context);
    }

    public RequestManager supportFragmentGet(Context context, FragmentManager fragmentManager, Fragment parentHint, boolean isParentVisible) {
        return new RequestManager(Glide.get(context), context);
    }
}
