// Stand-in for Umeng crash reporting's UMCrashCallback (a service, not rebuilt): the callback type only.
package com.umeng.umcrash;

public interface UMCrashCallback {

    String onCallback();
}
