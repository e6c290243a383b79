package app.discovery;

import app.base.ActivityContext;
import d.g.a.a_2;

import java.util.List;

public class BasePermissionActivity extends ActivityContext implements j.a.a.c_2, j.a.a.d_2 {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first. Then the results go to a_2.h with this activity as the target of the
        // c_2/d_2 callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        a_2.h(requestCode, permissions, grantResults, this);
    }

    /**
     * These callbacks are empty here. Override them to react to permission outcomes.
     */
    @Override
    public void l(int requestCode, List<String> perms) {

    }

    @Override
    public void p(int requestCode) {

    }

    @Override
    public void f(int requestCode) {

    }

    @Override
    public void h(int requestCode, List<String> perms) {

    }

    /**
     * The button labels come from android.R.string.ok and cancel, so they follow the device
     * language.
     */
    public void showPermissionRationale(String rationale, int requestCode, String... perms) {
        j.a.a.j.e_2 helper = j.a.a.j.e_2.c(this);
        String ok_str = helper.b().getString(android.R.string.ok);
        String cancel_str = helper.b().getString(android.R.string.cancel);

        a_2.k(new j.a.a.e_2(helper, perms, requestCode,
                rationale,ok_str,cancel_str,-1,null));
    }
}
