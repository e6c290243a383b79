/*
 * Carries a leave message's contact fields, its text and its parent page title and URL, all
 * unchecked.
 */
package app.model;

/**
 * A visitor's leave message.
 */
public class LeaveInfo {
    public String name;
    public String tel;
    public String email;
    public String content;
    public String parentPageTitle;
    public String parentPageUrl;
}
