/*
 * Each push channel carries a fixed integer in code; NONE is 0.
 */
package app.push.platform;

/**
 * Which push channel the device uses: the SDK's own (NONE) or a vendor's.
 */
public enum PushPlatform {
    NONE(0), HUAWEI(1), XIAOMI(2);

    public final int code;

    PushPlatform(int code) {
        this.code = code;
    }
}
