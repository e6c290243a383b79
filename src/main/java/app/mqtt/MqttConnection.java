/*
 * Wraps one Paho asynchronous MQTT client for a host and client id, and forwards its events to the
 * AppConnection linked through appConnection. Construction builds the client and starts
 * connecting. On each completed connect it subscribes to the client topic C/<clientId> under
 * contextId, and success there tells AppConnection to send its route request. Incoming messages go
 * by topic to the push listener, a fresh request, or AppConnection.handleResponse. A failed
 * connect, a lost connection and a failed client-topic subscription are reported as AppConnection
 * state 0, and publish outcomes go to listener.onResult.
 */
package app.mqtt;

import android.text.TextUtils;

import app.chat3.DebugLog;

import generated.outline.string.util.StringBuilderUtil;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class MqttConnection implements MqttCallbackExtended {

    /**
     * Only IDLE, CONNECTED and FAILED are used here; IDLE and CONNECTED also serve as the values 0
     * and 2 passed to AppConnection.onState.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_CONNECTED = 2;

    public static final int STATE_FAILED = 5;
    // 服务器地址
    public String host = null;


    public String clientId = null;

    /**
     * True between connectComplete and connectionLost; AppConnection checks it before reusing a
     * shared connection.
     */
    public boolean connected;
    public int state = STATE_IDLE;

    public static final int QOS_AT_LEAST_ONCE = 1;

    /**
     * Replies to requestServer arrive on this topic, which is subscribed again on every
     * connectComplete.
     */
    public String clientTopic = null;

    public MqttAsyncClient mqttClient = null;
    public MqttConnectOptions connectOptions = null;
    /**
     * Tag for subscribe calls on the client topic; a subscription made under any other tag does
     * not report through onState.
     */
    public String contextId = null;
    private static final String CONTEXT_PREFIX = "MQTTCONNECTION_APPID_";
    public AppConnection appConnection;

    public MqttConnection(String clientId, String host) {
        DebugLog.logInfo("MQTTConnection  进入MQTTConnection，开始初始化");
        // An empty client id or host returns early, leaving mqttClient null and no connection
        // started; a null host throws and is caught with the same result.
        if ((clientId == null) || (clientId.length() <= 0)) {
            return;
        }

        try {
            if (host.length() <= 0) {
                return;
            }

            this.host = host;
            this.clientId = clientId;

            // topic
            clientTopic = StringBuilderUtil.newBuilder("C/").append(this.clientId).toString();

            // Starting in FAILED lets the connect call made from initClient go ahead.
            state = STATE_FAILED;
            // The creation time in milliseconds forms the tag.
            contextId = CONTEXT_PREFIX + System.currentTimeMillis();

            mqttClient = null;

            // 初始化连接
            initClient();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        DebugLog.logInfo("MQTTConnection mqtt监听中。。。。。");
        try {
            // The payload is decoded with the platform default charset.
            String response = new String(message.getPayload());
            if ((topic == null) || (topic.trim().length() == 0)) {
                return;
            }

            // push topic 的消息交给监听者，ack topic 触发重新请求服务器，其余按服务器响应处理
            try {
                // pushTopic and ackTopic are null before a reply, so until then every message,
                // including the reply on the client topic, goes to handleResponse.
                if (topic.equals(appConnection.pushTopic)) {
                    appConnection.listener.onMessage(response);
                } else if (!topic.equals(appConnection.ackTopic)) {
                    appConnection.handleResponse(response);
                } else {
                    appConnection.requestServer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        DebugLog.logInfo("MQTTConnection mqtt  连接成功");
        if (state != STATE_CONNECTED) {
            state = STATE_CONNECTED;
        }
        connected = true;
        try {
            // A clean session drops subscriptions, so the client topic is subscribed again on each
            // connect; success moves AppConnection on through onState(2).
            subscribe(contextId, new String[]{clientTopic});

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void connectionLost(Throwable throwable) {
        DebugLog.logInfo("MQTTConnection mqtt失去连接");
        if (state != STATE_FAILED) {
            state = STATE_FAILED;
        }
        connected = false;
        // Reported to AppConnection as state 0.
        appConnection.onState(STATE_IDLE);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        DebugLog.logInfo("MQTTConnection mqtt  发送消息成功");
    }

    public void connect() {
        // In any other state this does nothing. State becomes CONNECTED only in connectComplete.
        if ((state == STATE_FAILED) || (state == STATE_IDLE)) {
            DebugLog.logInfo("MQTTConnection mqtt准备连接!");
            IMqttActionListener listener = new IMqttActionListener() {

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    DebugLog.logInfo("MQTTConnection mqtt连接失败");
                    appConnection.onState(STATE_IDLE);
                }


                @Override
                public void onSuccess(IMqttToken token) {
                }
            };

            try {
                // The outcome arrives asynchronously: success through connectComplete, failure
                // through the listener above.
                mqttClient.connect(connectOptions, null, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public final void initClient() {
        try {
            // The client is built only once per instance.
            if (mqttClient != null) {
                return;
            }
            // 连接参数
            connectOptions = new MqttConnectOptions();
            connectOptions.setUserName("MQTT_USERNAME");
            connectOptions.setPassword("MQTT_PASSWORD".toCharArray());
            // Clean session with automatic reconnect off: Paho does not restore a lost connection
            // here, and subscriptions are renewed after each connect.
            connectOptions.setCleanSession(true);
            // connection timeout(s)
            connectOptions.setConnectionTimeout(10);

            connectOptions.setAutomaticReconnect(false);
            // keep-alive时间
            connectOptions.setKeepAliveInterval(3 * 60);


            String tmpDir = System.getProperty("java.io.tmpdir");
            // Paho keeps in-flight messages in files under the JVM temp directory.
            MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);
            mqttClient = new MqttAsyncClient(host, clientId, dataStore);
            // 内部通信层也使用此回调
            mqttClient.setCallback(this);

            DisconnectedBufferOptions options = new DisconnectedBufferOptions();
            options.setBufferSize(5 * 1000);
            mqttClient.setBufferOpts(options);


            connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Throws IllegalArgumentException for a QoS outside 0 to 2, after logging; the success or
     * failure of each send goes to the AppConnection listener's onResult with the payload as text.
     */
    public void publish(final String topic, int qos, final byte[] data) {
        DebugLog.logInfo(StringBuilderUtil.newBuilder("MQTTConnection mqtt  发送消息: ").append(new String(data)).toString());
        MqttMessage message = new MqttMessage(data);
        if ((qos < 0) || (qos > 2)) {
            throw new IllegalArgumentException();
        }
        message.setQos(qos);

        IMqttActionListener listener = new IMqttActionListener() {

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                try {
                    appConnection.listener.onResult(false, new String(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(IMqttToken token) {
                try {
                    appConnection.listener.onResult(true, new String(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        try {
            mqttClient.publish(topic, message, null, listener);
        } catch (MqttException e) {
            e.printStackTrace();
            // A synchronous MqttException is reported like an asynchronous failure, with a null
            // token.
            listener.onFailure(null, e);
        }
    }

    /**
     * The context is compared with contextId in the callbacks, so only the client-topic
     * subscription turns success into onState(2) and failure into onState(0).
     */
    public void subscribe(final String context, String[] topics) {
        try {
            IMqttActionListener listener = new IMqttActionListener() {

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    if (!contextId.equals(context)) {
                        return;
                    }
                    appConnection.onState(STATE_IDLE);

                }

                @Override
                public void onSuccess(IMqttToken token) {
                    if (!contextId.equals(context)) {
                        appConnection.setState(STATE_FAILED);
                        return;
                    }
                    appConnection.onState(STATE_CONNECTED);

                }
            };
            try {
                int[] qos = null;
                // One QoS 1 entry per topic, covering the one-topic call from connectComplete and
                // the two-topic call from AppConnection.handleResponse.
                if (topics.length == 1) {
                    qos = new int[]{QOS_AT_LEAST_ONCE};
                } else if (topics.length == 2) {
                    qos = new int[]{QOS_AT_LEAST_ONCE, QOS_AT_LEAST_ONCE};
                }
                mqttClient.subscribe(topics, qos, "Subscribe context", listener);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two stages: a context other than mqtt unsubscribes the given topics and then
     * recurses with the client topic and context mqtt, which also disconnects and removes this
     * connection from ConnectionManager.
     */
    public void unsubscribe(String[] topics, final String context) {
        DebugLog.logInfo(StringBuilderUtil.concat("MQTTConnection mqtt  反订阅 : ", context));
        IMqttActionListener listener = new IMqttActionListener() {

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {

            }

            @Override
            public void onSuccess(IMqttToken token) {

            }
        };

        try {
            // The request is skipped when the first topic is null, such as the push topic before
            // any reply, but the later steps still run.
            if (topics[0] != null) {
                mqttClient.unsubscribe(topics, "unSubscrib context", listener);
            }

        } catch (MqttException e) {

            e.printStackTrace();
        }

        if ((context != null) && context.equals("mqtt")) {
            DisconnectListener disconnectListener = new DisconnectListener(this);
            try {
                if (mqttClient == null) {
                    return;
                }
                mqttClient.disconnect("Disconnect context", disconnectListener);

            } catch (Exception e) {
                e.printStackTrace();
            }


            if (!TextUtils.isEmpty(host)) {
                ConnectionManager manager = ConnectionManager.getInstance();
                try {
                    if ((host != null) && (host.length() > 0)) {
                        // Removing the host entry makes the next AppConnection for this host build
                        // a new MqttConnection instead of reusing this disconnected one.
                        if (manager.connections.containsKey(host)) {
                            manager.connections.remove(host);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // unsubscribe the client topic, then disconnect
            String[] clientTopics = new String[]{clientTopic};
            unsubscribe(clientTopics, "mqtt");
        }
    }
}
