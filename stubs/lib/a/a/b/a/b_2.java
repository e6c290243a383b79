// Replaces ActivityCompat.OnRequestPermissionsResultCallback (an Activity's own onRequestPermissionsResult fulfils it).
package a.a.b.a;

public interface b_2 {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
