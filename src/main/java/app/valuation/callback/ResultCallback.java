/*
 * Callbacks for a success-or-failure result with a URL, for state changes and for messages.
 */
package app.valuation.callback;

public interface ResultCallback{
    void onResult(boolean success, String url);
    void onStateChanged(int state);
    void onMessage(String message);
}
