// Stand-in for a Xiaomi MiPush SDK class: no vendor push here.
package d.f.b.a;

public class a_2 {
    public static int a;
}
