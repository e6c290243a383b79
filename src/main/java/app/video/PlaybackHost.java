package app.video;

/**
 * Marks the host that is told about video playback.
 */
public interface PlaybackHost {
}
