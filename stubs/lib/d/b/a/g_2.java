// Replaces Glide's RequestBuilder: r (into) loads the model, a resource id, and hands the image to the target on the given executor.
package d.b.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class g_2 extends d.b.a.p.a_2 {
    /** context */
    public final Context A;
    /** transcodeClass */
    public final Class<?> C;
    /** glideContext */
    public final d_2 D;
    /** model */
    public Object H;
    /** isModelSet */
    public boolean K;

    public g_2(b_2 glide, h_2 requestManager, Class<?> transcodeClass, Context context) {
        A = context;
        C = transcodeClass;
        D = glide.glideContext;
    }

    /** apply */
    public g_2 a(d.b.a.p.a_2 options) {
        copyFrom(options);
        return this;
    }

    /** clone */
    public g_2 b_5() {
        return (g_2) copy();
    }

    /** into: the listener is unused. */
    public Object r(d.b.a.p.h.e_2 target, Object listener, d.b.a.p.a_2 options, Executor executor) {
        if (!K) {
            throw new IllegalArgumentException("You must call #load() before calling #into()");
        }
        Object model = H;
        executor.execute(() -> {
            Resources resources = A.getResources();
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
            if (Bitmap.class.equals(C)) {
                target.onResourceReady(bitmap);
            } else {
                Drawable drawable = bitmap != null ? new BitmapDrawable(resources, bitmap) : A.getDrawable(id);
                target.onResourceReady(drawable);
            }
        });
        return target;
    }
}
