/*
 * Plain holder for a device's name, listening IP and port, with a toString for logging.
 */
package app.mirror.net;

import java.util.Locale;

public class ServerInfo {
    //设备名称
    public String serverName;

    //设备socket服务端监听ip
    public String serverIps;

    //设备socket服务端监听端口
    public int serverPort;

    public ServerInfo() {
    }

    public ServerInfo(String serverName, String serverIps, int serverPort) {
        this.serverName = serverName;
        this.serverIps = serverIps;
        this.serverPort = serverPort;
    }

    @Override
    public String toString() {
        // Uses the default locale, so %d may render the port with locale-specific digits.
        return String.format(Locale.getDefault(), "mServerName:%s mServerIps:%s mServerPort:%d", serverName, serverIps, serverPort);
    }
}
