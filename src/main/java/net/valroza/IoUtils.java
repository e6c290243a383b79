/*
 * Cleanup helper: only IOException from close is caught and printed, so any runtime exception
 * still reaches the caller.
 */
package net.valroza;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * 关闭资源，忽略null和关闭异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
