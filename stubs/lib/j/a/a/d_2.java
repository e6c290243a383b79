// Replaces EasyPermissions.RationaleCallbacks (f = onRationaleAccepted, p = onRationaleDenied).
package j.a.a;

public interface d_2 {
    void f(int requestCode);

    void p(int requestCode);
}
