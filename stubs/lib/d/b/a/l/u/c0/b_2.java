// Replaces Glide's ArrayPool (only passed along here).
package d.b.a.l.u.c0;

public interface b_2 {
}
