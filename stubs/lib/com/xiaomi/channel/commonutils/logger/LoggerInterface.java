// Stand-in for Xiaomi's LoggerInterface.
package com.xiaomi.channel.commonutils.logger;

/**
 * Empty here; the library's interface declares setTag and log methods.
 */
public interface LoggerInterface {
}
