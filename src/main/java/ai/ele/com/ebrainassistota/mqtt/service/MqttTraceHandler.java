/*
 * Receives tagged debug, error and exception trace messages through three callbacks.
 */
package ai.ele.com.ebrainassistota.mqtt.service;

public interface MqttTraceHandler {

    void traceDebug(String tag, String message);

    void traceError(String tag, String message);

    void traceException(String tag, String message, Exception e);

}
