/*
 * Crash callback that supplies no extra data: onCallback returns null and the constructor ignores
 * its argument.
 */
package app.crashreport;

import com.cyvidor.mirror.MirrorApplication;
import com.umeng.umcrash.UMCrashCallback;

public class CrashCallback implements UMCrashCallback {

    public CrashCallback(MirrorApplication application){

    }
    @Override
    public String onCallback() {
        return null;
    }
}
