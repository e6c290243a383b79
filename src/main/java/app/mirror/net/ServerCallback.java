package app.mirror.net;

/**
 * What the mirroring pages ask of the main screen: QR scan, device search, stop and mute.
 */
public interface ServerCallback {
    void unmuteAudio();

    void startQrScan();

    void stopMirror();

    void startDeviceSearch();

    void muteAudio();
}
