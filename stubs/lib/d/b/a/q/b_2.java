// Replaces Glide's ApplicationVersionSignature (a = its key per package name).
package d.b.a.q;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class b_2 {
    public static final ConcurrentMap<String, d.b.a.l.m> a = new ConcurrentHashMap<>();
}
