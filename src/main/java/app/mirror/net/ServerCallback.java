package app.mirror.net;

/**
 * Callbacks for server start, stop, socket close, frames and config changes.
 */
public interface ServerCallback {
    void onCardServer();

    void startQrScan();

    void onSocketClosed();

    void onFrame();

    void onConfigChanged();
}
