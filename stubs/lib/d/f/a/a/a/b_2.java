// Stand-in for Xiaomi's MyLog: no logger is set.
package d.f.a.a.a;

public class b_2 {
    public static a_2 a;
}
