/*
 * Plain data holder with public fields and no logic; whatever fills it sets every field directly.
 */
package app.chat;

/**
 * The addresses one site's flash server returned, cached by SessionManager per site or seller id.
 */
public class ServerInfo {
    public int result;
    public String t2dStatus;
    public String fileServer;
    public String manageServer;
    public String trailServer;
    public String imMqttServer;
    public String tchatMqttServer;
    public String queryUrl;
    public String apiServer;
    /** requestchat address */
    public String serverUrl;
    /** MQTT address of the chat server, tcp://host:port/app */
    public String host;
    public String uploadServer;
    public String commentServer;
    /**
     * Times of loading and expiry; nothing here compares them with the clock.
     */
    public long loadTime;
    public long expireTime;
    public int serverType;
}
