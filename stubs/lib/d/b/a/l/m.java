// Replaces Glide's Key.
package d.b.a.l;

public interface m {
}
