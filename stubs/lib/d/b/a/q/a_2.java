// Replaces Glide's AndroidResourceSignature: a key made of the night mode and the app version key.
package d.b.a.q;

public class a_2 implements d.b.a.l.m {
    private final int nightMode;
    private final d.b.a.l.m applicationVersion;

    public a_2(int nightMode, d.b.a.l.m applicationVersion) {
        this.nightMode = nightMode;
        this.applicationVersion = applicationVersion;
    }
}
