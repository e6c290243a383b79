// Replaces Glide's RequestBuilder: into loads the model, a resource id, and hands the image to the target on the given executor.
package com.bumptech.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class RequestBuilder extends BaseRequestOptions {
    public final Context context;
    public final Class<?> transcodeClass;
    public final GlideContext glideContext;
    public Object model;
    public boolean isModelSet;

    public RequestBuilder(Glide glide, RequestManager requestManager, Class<?> transcodeClass, Context context) {
        this.context = context;
        this.transcodeClass = transcodeClass;
        glideContext = glide.glideContext;
    }

    public RequestBuilder apply(BaseRequestOptions options) {
        copyFrom(options);
        return this;
    }

    @Override
    public RequestBuilder clone() {
        return (RequestBuilder) super.clone();
    }

    /** The listener is unused. */
    public Object into(ViewTarget target, Object listener, BaseRequestOptions options, Executor executor) {
        if (!isModelSet) {
            throw new IllegalArgumentException("You must call #load() before calling #into()");
        }
        Object model = this.model;
        // Decoding runs on the given executor too, unlike the library, which decodes on its own
        // threads and uses the executor only to deliver the result.
        executor.execute(() -> {
            Resources resources = context.getResources();
            // Only resource-id models work here. Any other model fails this cast, unlike the
            // library, which also loads URLs, files, URIs and more.
            int id = (Integer) model;
            Bitmap bitmap;
            try (InputStream in = resources.openRawResource(id)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | Resources.NotFoundException e) {
                bitmap = null;
            }
            ImageView view = target.getView();
            if (bitmap != null && view.getWidth() > 0 && view.getHeight() > 0) {
                bitmap = options.transform(bitmap, view.getWidth(), view.getHeight());
            }
            if (Bitmap.class.equals(transcodeClass)) {
                target.onResourceReady(bitmap);
            } else {
                Drawable drawable = bitmap != null ? new BitmapDrawable(resources, bitmap) : context.getDrawable(id);
                target.onResourceReady(drawable);
            }
        });
        return target;
    }
}
