// Stand-in for Xiaomi's MyLog: no logger is set.
package com.xiaomi.channel.commonutils.logger;

public class MyLog {
    public static LoggerInterface a;
}
