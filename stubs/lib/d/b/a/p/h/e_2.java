// Replaces Glide's ViewTarget for an ImageView: the loaded resource is set on the view.
package d.b.a.p.h;

import android.widget.ImageView;

public abstract class e_2 {
    final ImageView view;

    e_2(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public abstract void onResourceReady(Object resource);
}
