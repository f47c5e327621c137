/*
 * Three result states: success, error, or no result.
 */
package ai.ele.com.ebrainassistota.mqtt.service;

enum Status {
    OK,
    ERROR,
    NO_RESULT;
}
