/*
 * Callback that DogeService calls with either the parsed data or the error.
 */
package me.ele.dogger.http;

public interface DogeHttpCallback<T> {

    void onSuccess(T data);

    void onFail(Throwable e);

}
