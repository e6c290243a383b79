/*
 * Carries evaluation settings as plain fields, with no range checks.
 */
package app.model;

/**
 * Evaluation settings of a chat window: mode 0-3, level 0-2, enabled 0/1.
 */
public class EvaluateSetting {
    public String id;
    public int mode;
    public int level;
    public int enabled;
}
