// Replaces Paho's MqttAsyncClient (org.eclipse.paho.client.mqttv3); hands on to Paho 1.2.5.
package i.a.a.a.a;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import i.a.a.a.a.v.a_2;

public class i_2 {
    /** the client's callback */
    public j_2 e;
    /** the communication layer: its callback (c.f.a) and disconnected buffer (c.q) */
    public final a_2 c = new a_2();
    private final MqttAsyncClient client;

    public i_2(String serverUri, String clientId, i.a.a.a.a.x.c_2 persistence) throws n {
        try {
            client = new MqttAsyncClient(serverUri, clientId, persistence);
        } catch (MqttException ex) {
            throw fail(ex);
        }
    }

    /** connect, after the callback and disconnected buffer written on this client take effect */
    public f_2 a(l options, Object context, c_2 listener) throws n {
        final j_2 callback = c.f.a != null ? c.f.a : e;
        client.setCallback(callback == null ? null : new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverUri) {
                callback.b(reconnect, serverUri);
            }

            @Override
            public void connectionLost(Throwable cause) {
                callback.c(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                o received = new o(message.getPayload());
                received.b = message.getQos();
                callback.a(topic, received);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.d(new Token(token));
            }
        });
        if (c.q instanceof i.a.a.a.a.v.i_2) {
            DisconnectedBufferOptions buffer = new DisconnectedBufferOptions();
            buffer.setBufferEnabled(true);
            buffer.setBufferSize(((i.a.a.a.a.v.i_2) c.q).options.a);
            client.setBufferOpts(buffer);
        }
        MqttConnectOptions real = new MqttConnectOptions();
        real.setKeepAliveInterval(options.a);
        if (options.b != null) {
            real.setUserName(options.b);
        }
        if (options.c != null) {
            real.setPassword(options.c);
        }
        real.setCleanSession(options.d);
        real.setConnectionTimeout(options.e);
        real.setAutomaticReconnect(options.g);
        try {
            return new Token(client.connect(real, context, listen(listener)));
        } catch (MqttException ex) {
            throw fail(ex);
        }
    }

    /** disconnect */
    public f_2 b(Object context, c_2 listener) throws n {
        try {
            return new Token(client.disconnect(context, listen(listener)));
        } catch (MqttException ex) {
            throw fail(ex);
        }
    }

    /** publish */
    public m e(String topic, o message, Object context, c_2 listener) throws n {
        MqttMessage real = new MqttMessage(message.a);
        real.setQos(message.b);
        try {
            return new Token(client.publish(topic, real, context, listen(listener)));
        } catch (MqttException ex) {
            throw fail(ex);
        }
    }

    /** subscribe */
    public f_2 f(String[] topics, int[] qos, Object context, c_2 listener) throws n {
        try {
            return new Token(client.subscribe(topics, qos, context, listen(listener)));
        } catch (MqttException ex) {
            throw fail(ex);
        }
    }

    /** unsubscribe */
    public f_2 g(String[] topics, Object context, c_2 listener) throws n {
        try {
            return new Token(client.unsubscribe(topics, context, listen(listener)));
        } catch (MqttException ex) {
            throw fail(ex);
        }
    }

    private static IMqttActionListener listen(final c_2 listener) {
        return listener == null ? null : new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                listener.b(new Token(token));
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                listener.a(new Token(token), exception);
            }
        };
    }

    private static n fail(MqttException ex) {
        n failure = new n();
        failure.initCause(ex);
        return failure;
    }

    /** A token of the real client. */
    static class Token implements m {
        final IMqttToken token;

        Token(IMqttToken token) {
            this.token = token;
        }
    }
}
