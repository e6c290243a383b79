// Stand-in for a Huawei Push SDK 2.x class: no vendor push here.
package d.d.a.a;

public class a_2 {
    public static int a;
}
