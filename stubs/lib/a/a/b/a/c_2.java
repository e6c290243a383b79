// Replaces ActivityCompat.RequestPermissionsRequestCodeValidator (a = validateRequestPermissionsRequestCode).
package a.a.b.a;

public interface c_2 {
    void a(int requestCode);
}
