/*
 * Keeps one MQTT connection per process for over-the-air updates of the app. connect builds the
 * client and its topic. Once the broker accepts the link, or after an automatic reconnect, it
 * reports the installed version and subscribes to that same topic. Incoming commands that name a
 * new task are stored in AppConfig and handed to MainPagePresenter.checkNewVersion, while
 * uploadDeviceVersion and uploadOtaStatus publish JSON reports on the same topic. connect must run
 * before the subscribe and upload methods, because the client and topic are set only there; stop
 * disconnects and closes.
 */
package ai.ele.com.ebrainassistota.mqtt;

import ai.ele.com.ebrainassistota.base.BaseApplication;
import ai.ele.com.ebrainassistota.config.AppConfig;
import ai.ele.com.ebrainassistota.data.local.preference.PreferenceDataRepository;
import ai.ele.com.ebrainassistota.mainpage.MainPagePresenter;
import org.eclipse.paho.android.service.MqttAndroidClient;
import ai.ele.com.ebrainassistota.utils.LogUtil;
import ai.ele.com.ebrainassistota.utils.StringUtil;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttClient {

    private static MqttClient mInstance = null;

    /**
     * Holds the one topic used both for publishing reports and for receiving commands.
     */
    private String mOtaTopic;

    /**
     * Set only by connect; isConnect and stop treat null as not connected.
     */
    private MqttAndroidClient mqttAndroidClient;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static MqttClient getInstance() {
        if (mInstance == null) {
            mInstance = new MqttClient();
        }
        return mInstance;
    }

    public void connect(Context context, String otaClient, boolean isCabinet) {
        LogUtil.logInfo("ebrain_assist_ota", "MqttClient-> start connect");
        // The topic template from AppConfig depends on isCabinet and is filled with otaClient,
        // which also serves as the MQTT client id below.
        mOtaTopic = String.format(AppConfig.getMqttOtaTopic(isCabinet), otaClient);

        // The broker URI comes from the ota.mqtt.server system property and falls back to the
        // built-in default when that property is unset.
        mqttAndroidClient = new MqttAndroidClient(context, System.getProperty("ota.mqtt.server", "ssl://mqtt-broker.example:1883"), otaClient);
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // With clean sessions the broker drops subscriptions on each reconnect, so after
                // an automatic reconnect the version is reported again and the topic resubscribed.
                // The first connect does this in onSuccess instead, so reconnect false only logs.
                if (reconnect) {
                    //添加重新订阅的代码
                    //连接成功
                    LogUtil.logInfo("ebrain_assist_ota", "MqttClient-> server reconnect");
                    LogUtil.logInfo("ebrain_assist_ota","MqttClient-> upload device version");
                    MqttClient.getInstance().uploadDeviceVersion(0);
                    subscribeOtaTopic();
                }
                LogUtil.logInfo("ebrain_assist_ota", "MqttClient->connect complete");
            }

            @Override
            public void connectionLost(Throwable cause) {
                LogUtil.logInfo("ebrain_assist_ota", "MqttClient->connection lost");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });

        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setUserName(AppConfig.getMqttUserName(isCabinet));
        LogUtil.logInfo("ebrain_assist_ota","MqttClient->userName = " + AppConfig.getMqttUserName(isCabinet));
        mqttConnectOptions.setPassword(AppConfig.getMqttPassword(isCabinet).toCharArray());
        LogUtil.logInfo("ebrain_assist_ota","MqttClient->password = ******");
        // Automatic reconnect is what calls connectComplete with reconnect true; a 10-second
        // keep-alive lets a silent broker link be noticed quickly.
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setKeepAliveInterval(10);

        try {
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.logInfo("ebrain_assist_ota", "MqttClient-> connect success");
                    // While offline, up to 100 publishes are held in memory and not persisted.
                    // Since the oldest are not deleted, publishing beyond that limit is refused.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    // Applied only after the first successful connect, so these buffer settings do
                    // not hold before then.
                    mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    LogUtil.logInfo("ebrain_assist_ota","MqttClient-> upload device version");
                    MqttClient.getInstance().uploadDeviceVersion(0);
                    subscribeOtaTopic();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.logInfo("ebrain_assist_ota", "MqttClient->lost connect, exception=" + exception + "threadName = " + Thread.currentThread().getName());
                }
            });
        } catch (MqttException ex) {
            LogUtil.logInfo("ebrain_assist_ota", "MqttClient->lost connect ex = " + ex);
        }
    }

    /**
     * Returns false before connect has been called as well as while the link is down.
     */
    public boolean isConnect() {
        return mqttAndroidClient != null && mqttAndroidClient.isConnected();
    }

    /**
     * mqtt断开
     */
    public void stop() {
        // Disconnects only while connected, and closes the client in any state. Errors from
        // disconnect or close are logged and not rethrown.
        try {
            if (mqttAndroidClient != null) {
                if (mqttAndroidClient.isConnected()) {
                    LogUtil.logInfo("ebrain_assist_ota", "mqtt-> 关闭mqtt");
                    mqttAndroidClient.disconnect();
                }
                mqttAndroidClient.close();
            }
        } catch (Exception e) {
            LogUtil.logInfo("ebrain_assist_ota", "mqtt-> 关闭mqtt连接异常" + e);
        }

    }

    /**
     * 订阅ota配置文件
     */
    public void subscribeOtaTopic() {
        try {
            // Subscribes twice to the same topic at QoS 1. This call only logs whether the broker
            // accepted it, while the next one registers the listener that routes each arriving
            // message to handlerOtaSubscribe.
            mqttAndroidClient.subscribe(mOtaTopic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.logInfo("ebrain_assist_ota", "MqttClient->subscribeOtaConfig onSuccess, topic=" + mOtaTopic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.logInfo("ebrain_assist_ota", "MqttClient->subscribeOtaConfig onFailure, topic=" + mOtaTopic + ",exception = " + exception);
                }
            });
            mqttAndroidClient.subscribe(mOtaTopic, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                    LogUtil.logInfo("ebrain_assist_ota", "MqttClient->subscribeOtaConfig messageArrived" + mqttMessage.toString());
                    handlerOtaSubscribe(s, mqttMessage);
                }
            });
        } catch (MqttException ex) {
            LogUtil.logInfo("ebrain_assist_ota", "MqttClient->subscribeOtaConfig MqttException:" + ex);
        }

    }

    /**
     * Expects JSON of the form {type, operation, data:{taskId, size, version, url, md5}}. An empty
     * payload is ignored, and so are the app's own reports: they come back on this topic and carry
     * no url.
     */
    private void handlerOtaSubscribe(String topic, MqttMessage message) {
        if (message.toString().equals("") || message.toString() == null) {
            return;
        }
        JSONObject messageObj = JSON.parseObject(message.toString());
        JSONObject data = messageObj.getJSONObject("data");
        if (data != null && data.containsKey("url")) {
            // getInteger is unboxed into int here, so a message carrying a url must also carry
            // taskId and size.
            int taskId = data.getInteger("taskId");
            int size = data.getInteger("size");
            String version = data.getString("version");
            String url = data.getString("url");
            String md5 = data.getString("md5");
            LogUtil.logInfo("ebrain_assist_ota",
                    "MqttServer send OtaCommand is:" + "taskId = " + taskId + ",size = " + size + ",version = " + version + ",url =" + url+ ",md5 = " + md5);
            // A taskId equal to the last one handled is a repeat and is dropped. With
            // AppConfig.mTaskId 5, a message with taskId 5 does nothing, while taskId 6 stores its
            // version, taskId and md5 in AppConfig before calling checkNewVersion.
            if (taskId != AppConfig.mTaskId) {
                AppConfig.mVersion = version;
                AppConfig.mTaskId = taskId;
                AppConfig.mMd5 = md5;
                MainPagePresenter.getInstance().checkNewVersion(version,url);
            }
        }
    }

    /**
     * Publishes {type: ota_update_apk, operation: version_info, data: {version}}, taking the
     * version saved under robot_version/version in preferences, or an empty string when none is
     * saved. A nonzero taskId is added to data, and 0 means no task. Publish errors are only
     * printed, and the return value is always "success".
     */
    public String uploadDeviceVersion(long taskId) {
        JSONObject messageObjInfo = new JSONObject();
        messageObjInfo.put("type", "ota_update_apk");
        messageObjInfo.put("operation", "version_info");
        JSONObject dataObj = new JSONObject();
        String softVersion = (String) PreferenceDataRepository.getInstance(BaseApplication.getContext())
                .get("robot_version", "version", "");
        dataObj.put("version", softVersion);
        if (taskId != 0) {
            dataObj.put("taskId", taskId);
        }
        messageObjInfo.put("data", dataObj);

        MqttMessage mqttMessage = new MqttMessage();
        // The message keeps MqttMessage's default QoS, and its payload is the JSON text encoded in
        // the platform default charset.
        mqttMessage.setPayload(messageObjInfo.toJSONString().getBytes());
        try {
            mqttAndroidClient.publish(mOtaTopic, mqttMessage);
            LogUtil.logInfo("ebrain_assist_ota", "MqttClient->uploadDeviceVersion ：" + mqttMessage + "；" + mOtaTopic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return "success";
    }

    /**
     * Reports a step of task taskId with operation progress; desc is added only when
     * StringUtil.isNull returns false for it. With isSuccess true the flag is added and operation
     * is overwritten to version_info, so (7, "install", "ok", true) sends data {taskId:7,
     * step:install, desc:ok, isSuccess:true} as version_info. Like uploadDeviceVersion, it returns
     * "success" whatever the publish does.
     */
    public String uploadOtaStatus(long taskId, String step, String desc, boolean isSuccess) {
        JSONObject messageObjInfo = new JSONObject();
        messageObjInfo.put("type", "ota_update_apk");
        messageObjInfo.put("operation", "progress");
        JSONObject dataObj = new JSONObject();
        dataObj.put("taskId", taskId);
        dataObj.put("step", step);
        if (!StringUtil.isNull(desc)) {
            dataObj.put("desc", desc);
        }
        if (isSuccess) {
            dataObj.put("isSuccess", isSuccess);
            messageObjInfo.put("operation", "version_info");
        }
        messageObjInfo.put("data", dataObj);
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setPayload(messageObjInfo.toJSONString().getBytes());
        try {
            mqttAndroidClient.publish(mOtaTopic, mqttMessage);
            LogUtil.logInfo("ebrain_assist_ota", "MqttClient->uploadDeviceVersion ：" + mqttMessage + "；" + mOtaTopic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return "success";
    }
}
