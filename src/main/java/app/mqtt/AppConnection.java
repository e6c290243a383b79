/*
 * Manages one application session over a shared per-host MQTT connection. The constructor splits
 * the address into a broker host and an app name, registers with ConnectionManager and links
 * itself to that host's MqttConnection. When MqttConnection reports the client topic subscribed,
 * startRequest publishes a JSON-RPC requestServer call on S/ROUTE/<appName>, and handleResponse
 * takes the publish, ack and push topics from the reply and subscribes to the last two. setState
 * records the state, registers this object with PeriodicTaskRunner and reports a coarse 0/1/2
 * status to the listener. run re-sends the request once the state has stayed IDLE or CREATED for
 * idleTimeout.
 */
package app.mqtt;

import app.chat3.DebugLog;
import app.chat3.JsonRpcRequest;
import app.chat3.PeriodicTaskRunner;
import app.valuation.callback.ResultCallback;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class AppConnection implements Runnable {
    /**
     * AppConnection状态
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_CREATED = 1;

    /**
     * The internal states run IDLE, CREATED, INITIALIZING, INITIALIZED, CONNECTED, with FAILED
     * apart; setState collapses them into 0, 1 or 2 for the listener.
     */
    private static final int STATE_INITIALIZING = 2;
    private static final int STATE_INITIALIZED = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_FAILED = 5;

    public String appId;
    public String userId;
    public String clientId;
    // 目标用户ID
    public String targetUserId;
    // 会话ID
    public String sessionId;
    public String host;
    public String appName;
    // 初始化topic，用于向服务器请求
    public String routeTopic;
    /**
     * pushTopic, publishTopic and ackTopic stay null until handleResponse fills them from the
     * server's reply, so publish drops everything before then.
     */
    public String pushTopic;
    // 发送消息topic
    public String publishTopic;
    public String ackTopic;
    public ResultCallback listener = null;
    /**
     * Replaced by the push and ack topics on each accepted reply.
     */
    public Set<String> subscribedTopics = new HashSet<>();
    public int state = AppConnection.STATE_IDLE;
    /**
     * Time of the last real state change; run measures idleTimeout from it, and while it is 0 run
     * does nothing.
     */
    public long lastActiveTime = 0;
    public long stateStartTime = 0;
    // 超过idleTimeOut毫秒没有活动，则需要重新联网
    public long idleTimeout = 10000;
    /**
     * In setState, leaving a state held at least this long reports 0 instead of 1.
     */
    public long stateTimeout = 20000;
    // 检查状态周期
    public long pollInterval = 1000;
    /**
     * Last value sent to listener.onStateChanged; an equal value is never sent twice in a row.
     */
    public int lastNotifiedState = STATE_IDLE;
    /**
     * Shared with every AppConnection for the same host through ConnectionManager; disconnect
     * clears it.
     */
    public MqttConnection mqttConnection;

    public AppConnection(String appId, String userId, String clientId, String host, String targetUserId,
                         String sessionId, ResultCallback listener) {
        // Null target and session become empty strings so the request always carries five strings.
        if (targetUserId == null) {
            targetUserId = "";
        }
        if (sessionId == null) {
            sessionId = "";
        }
        try {

            // If appId, userId, clientId, host or listener is missing or empty, the constructor
            // returns with mqttConnection null and nothing registered.
            if ((appId != null) && (appId.length() > 0)) {
                if ((userId != null) && (userId.length() > 0)
                        && (clientId != null) && (clientId.length() > 0)
                        && (host != null) && (host.length() > 0)) {
                    if (listener == null) {
                        return;
                    }
                    DebugLog.logInfo("APPConnection connecting! 传入参数 " + " appid: " + appId
                            + " userid: " + userId + " clientid: " + clientId + " address :"
                            + host + " targetuserid :" + targetUserId
                            + " sessionid :" + sessionId + " listener: " + listener.getClass().getName());
                    this.appId = appId;
                    this.userId = userId;
                    this.clientId = clientId;
                    this.targetUserId = targetUserId;
                    this.sessionId = sessionId;
                    // 从address中，获取/节点之前的主机，如果没有/，就取整个address为主机
                    String theHost;
                    try {
                        // 把//修改成为双加号
                        int index = host.replace("//", "++").indexOf("/");
                        if (index > 0) {
                            theHost = host.substring(0, index);
                        } else {
                            theHost = host;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        theHost = host;
                    }
                    this.host = theHost;
                    // 从address中，获取/最后的字符串，作为App
                    String theAppName = host;
                    try {
                        int index = theAppName.lastIndexOf("/");
                        // With no slash, or only one at position 0, the app name is empty.
                        if (index <= 0) {
                            theAppName = "";
                        } else {
                            theAppName = theAppName.substring(index + 1, theAppName.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    appName = theAppName;
                    DebugLog.logInfo("APPConnection connecting! host: " + this.host + " appName : " + appName);
                    // For the example address, appName is chat and requestServer publishes to
                    // S/ROUTE/chat.
                    routeTopic = "S/ROUTE/" + appName;

                    if ((this.host != null) && (this.host.length() > 0) && (routeTopic != null) && (routeTopic.length() > 0)) {

                        pushTopic = null;
                        publishTopic = null;
                        ackTopic = null;
                        this.listener = listener;

                        ConnectionManager manager = ConnectionManager.getInstance();
                        try {
                            // Writes this client id into the shared manager; ready gates the
                            // lookup below, and a new MqttConnection takes the manager's clientId,
                            // which is whichever was set last.
                            if ((userId.length() > 0) && (clientId.length() > 0)) {
                                manager.clientId = clientId;
                                manager.ready = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String connectionHost = this.host;
                        MqttConnection connection = null;
                        try {
                            if ((manager.ready) && (connectionHost != null) && (connectionHost.length() > 0)) {
                                // One MqttConnection per host: a new one starts connecting from
                                // its constructor, an existing disconnected one is asked to
                                // connect again, a connected one is reused as it is.
                                connection = manager.connections.get(connectionHost);
                                if (connection == null) {
                                    connection = new MqttConnection(manager.clientId, connectionHost);
                                    manager.connections.put(connectionHost, connection);
                                } else if (!connection.connected) {
                                    connection.connect();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mqttConnection = connection;
                        // MQTT callbacks reach only the AppConnection linked last, because a
                        // shared connection has a single back-link.
                        mqttConnection.appConnection = this;
                        return;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            if (mqttConnection == null) {
                return;
            }
            DebugLog.logError("mqtt 准备断开连接");
            // setState adds this object to the periodic runner on a change, so the removal has to
            // come after it.
            setState(AppConnection.STATE_IDLE);
            PeriodicTaskRunner.getInstance().removeRunnable(this);
            String[] topics = new String[]{pushTopic, ackTopic};
            // Any context other than mqtt makes MqttConnection also drop its client topic,
            // disconnect and remove itself from ConnectionManager, closing the shared per-host
            // connection.
            mqttConnection.unsubscribe(topics, "app");
            mqttConnection = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestServer() {
        try {
            // The reply to this request comes back on the client topic and is handled by
            // handleResponse.
            setState(AppConnection.STATE_INITIALIZED);
            if (targetUserId == null) targetUserId = "";
            if (sessionId == null) sessionId = "";
            String[] parameters = new String[] { userId, clientId, appId, targetUserId, sessionId };
            DebugLog.logInfo("doRequestServer: " + parameters.toString() + " appid :" + appId + " topic :" + routeTopic);
            JsonRpcRequest request = new JsonRpcRequest("requestServer", parameters);
            String data = request.toString();
            // MqttConnection reports whether the publish succeeded through listener.onResult.
            mqttConnection.publish(routeTopic, MqttConnection.QOS_AT_LEAST_ONCE, data.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MqttConnection passes 0 when the connection fails or is lost, or the client-topic
     * subscription fails. It passes 2 when that subscription succeeds. Other values are ignored.
     */
    public void onState(int state) {
        if (state == 0) {
            try {
                setState(AppConnection.STATE_IDLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A value of 1 moves to CREATED without sending a request.
        if (state == 1) {
            try {
                setState(AppConnection.STATE_CREATED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The client topic is now subscribed, so a reply to requestServer can be received.
        if (state == 2) {
            startRequest();
        }

    }

    public final void startRequest() {
        try {

            // setState returns true only on a real change, so a call made while already
            // INITIALIZING sends nothing; requestServer then moves the state on to INITIALIZED.
            if (setState(AppConnection.STATE_INITIALIZING)) {
                try {
                    requestServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only a responseserver call, ignoring case and surrounding spaces, whose params[3]
     * equals appId; params 0 to 2 give the publish, ack and push topics and params 4 gives the new
     * sessionId.
     */
    public final void handleResponse(String data) {
        try {

            // 收到 响应请求，则订阅两个topic
            DebugLog.logInfo("responseserver :" + data);
            JsonRpcRequest request = new JsonRpcRequest(data);
            String method = request.method;
            if ((method == null) || (method.length() <= 0)) {
                return;
            }
            method = method.trim().toLowerCase();
            if (!method.equals("responseserver")) {
                return;
            }

            final JSONArray parameters = request.params;
            if ((parameters == null) || (parameters.length() <= 0)) {
                return;
            }

            // optString returns an empty string for a missing index, so a reply with fewer than
            // four entries fails the appId check and is dropped.
            String theAppId = parameters.optString(3);
            if (!appId.equals(theAppId)) {
                return;
            }

            publishTopic = parameters.optString(0);
            ackTopic = parameters.optString(1);
            pushTopic = parameters.optString(2);

            sessionId = parameters.optString(4);

            subscribedTopics.clear();
            subscribedTopics.add(pushTopic);
            subscribedTopics.add(ackTopic);

            try {
                // The state becomes CONNECTED before the broker confirms the push and ack
                // subscriptions.
                setState(AppConnection.STATE_CONNECTED);
                String[] topics = new String[]{pushTopic, ackTopic};
                mqttConnection.subscribe(appId, topics);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the message if no reply has yet set publishTopic or if the data is blank.
     */
    public void publish(final String data) {
        try {
            if ((appId == null) || (appId.trim().length() == 0)) {
                return;
            }
            if ((publishTopic == null) || (publishTopic.trim().length() == 0)) {
                return;
            }

            if ((data == null) || (data.trim().length() == 0)) {
                return;
            }
            mqttConnection.publish(publishTopic, MqttConnection.QOS_AT_LEAST_ONCE, data.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean setState(int state) {
        // stateStartTime is when the current state began; FAILED clears it. stateTimeout counts
        // from it, so it measures the state being left.
        if (stateStartTime == 0 && state != STATE_FAILED) {
            stateStartTime = System.currentTimeMillis();
        }

        if (state == STATE_FAILED) {
            stateStartTime = 0;
        }


        // Beyond the timestamp, only a real change has any effect: polling stops on FAILED and is
        // registered again for any other state, and lastActiveTime is reset for run.
        if (this.state != state) {
            if (state == AppConnection.STATE_FAILED) {
                PeriodicTaskRunner.getInstance().removeRunnable(this);
            } else {
                PeriodicTaskRunner.getInstance().addRunnable(this, pollInterval);

            }
            this.state = state;

            lastActiveTime = new java.util.Date().getTime();

            // 通知监听者的状态：0 断开，1 连接中/已连接，2 失败
            int notifiedState = AppConnection.STATE_IDLE;
            if ((state == AppConnection.STATE_CREATED) || (state == AppConnection.STATE_INITIALIZING)
                    || (state == AppConnection.STATE_INITIALIZED) || (state == AppConnection.STATE_CONNECTED)) {
                notifiedState = AppConnection.STATE_CREATED;
            } else if (state == AppConnection.STATE_FAILED) {
                notifiedState = 2;

            }

            try {
                boolean timeout = false;
                long curTime = System.currentTimeMillis();
                // Example: the state left began at 1000 and now is 21000, which gives 20000 >=
                // stateTimeout, so a connecting or connected state is reported as 0.
                if (stateStartTime > 0 && curTime - stateStartTime >= stateTimeout) {
                    timeout = true;
                }
                if (timeout && notifiedState == STATE_CREATED) {
                    notifiedState = STATE_IDLE;
                }
                // Restarting the clock here makes the next timeout check measure the state just
                // entered.
                if (stateStartTime > 0) {
                    stateStartTime = curTime;
                }
                // A plain 0 is reported only on timeout, and repeats are suppressed, so CREATED,
                // INITIALIZING, INITIALIZED and CONNECTED in turn report 1 only once.
                if ((notifiedState != STATE_IDLE || timeout) && notifiedState != lastNotifiedState) {
                    lastNotifiedState = notifiedState;

                    listener.onStateChanged(notifiedState);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs while this object is registered with PeriodicTaskRunner, and acts only after
     * idleTimeout milliseconds with no state change.
     */
    @Override
    public void run() {

        try {

            long curTime = System.currentTimeMillis();
            // For example, with idleTimeout 10000, a last change at 5000 and the time now 12000,
            // the gap is 7000 and nothing happens yet.
            if ((lastActiveTime <= 0) || (curTime - lastActiveTime < idleTimeout)) {
                return;
            }
            boolean canRestart = false;
            // The cases fall through. IDLE and CREATED both end in CREATED and a fresh request.
            // INITIALIZING only calls startRequest, which sends nothing because the state does not
            // change. INITIALIZED, CONNECTED and FAILED do nothing.
            switch (state) {
                case STATE_IDLE:
                    try {
                        // The state is already IDLE, so this returns false and has no effect.
                        setState(AppConnection.STATE_IDLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                case STATE_CREATED:
                    try {
                        setState(AppConnection.STATE_CREATED);
                        canRestart = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                case STATE_INITIALIZING:
                    canRestart = true;

                default:

                    if (canRestart) {
                        startRequest();
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
