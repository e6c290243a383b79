// Stand-in for Xiaomi's LoggerInterface.
package d.f.a.a.a;

public interface a_2 {
}
