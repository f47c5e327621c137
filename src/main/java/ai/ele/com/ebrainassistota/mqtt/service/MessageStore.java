/*
 * Declares a store of arrived MQTT messages kept per client handle, where each StoredMessage pairs
 * a handle, topic and message id with its MqttMessage.
 */
package ai.ele.com.ebrainassistota.mqtt.service;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

interface MessageStore {

    public interface StoredMessage {
        public String getClientHandle();
        public String getTopic();
        public String getMessageId();
        public MqttMessage getMessage();
    }

    public String storeArrived(String clientHandle, String topic, MqttMessage message);

    public Iterator<StoredMessage> getAllArrivedMessages(String messageId);

    public boolean discardArrived(String clientHandle, String id);

    public void clearArrivedMessages(String messageId);

    public void close();

}
