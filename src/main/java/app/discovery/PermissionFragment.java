package app.discovery;

import app.base.BaseFragment;
import d.g.a.a_2;

import java.util.List;

/**
 * Fragment counterpart of BasePermissionActivity. Its callbacks are empty here.
 */
public class PermissionFragment extends BaseFragment implements j.a.a.c_2, j.a.a.d_2 {
    public final String logTag = this.getClass().getSimpleName();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the activity, super is not called. Results go only to a_2.h.
        a_2.h(requestCode, permissions, grantResults, this);
    }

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
}
