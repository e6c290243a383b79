// Replaces Glide's ObjectKey: a key made of one object.
package d.b.a.q;

public class d_2 implements d.b.a.l.m {
    private final Object object;

    public d_2(Object object) {
        this.object = object;
    }
}
