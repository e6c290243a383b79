// Replaces Glide's RequestOptions.
package d.b.a.p;

public class e_2 extends a_2 {
    public e_2() {
    }
}
