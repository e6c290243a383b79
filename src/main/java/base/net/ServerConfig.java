package base.net;

/**
 * Addresses the chat server gives at run time.
 */
public class ServerConfig {
    /** IM server address, the base of link previews; set from the flash server's imserver2 */
    public static String imServerUrl;
}
