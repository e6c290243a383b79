package app.chat2;

/**
 * What ChatDispatcher may hand a session's events on to; it names no event of its own.
 */
public interface SessionCallback {
}
