// Replaces Glide's GlideContext; the code inlines the image-view target factory (c), so it is only a marker here.
package d.b.a;

public class d_2 {
    public final Object c = new Object();
}
