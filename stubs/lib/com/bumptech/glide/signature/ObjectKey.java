// Replaces Glide's ObjectKey: a key made of one object.
package com.bumptech.glide.signature;

import com.bumptech.glide.load.Key;

/**
 * Compared by identity here; Glide's compares the wrapped object.
 */
public class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(Object object) {
        this.object = object;
    }
}
