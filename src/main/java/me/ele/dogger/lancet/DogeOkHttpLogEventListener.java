/*
 * Records the timeline of one OkHttp call as JSON and hands it to logging and to an optional
 * tracker when the call ends. The static factory gives each call its own numbered listener, seeded
 * with the host, path, call id and wall-clock start, and OkHttp then drives the callbacks in call
 * order. Each callback appends a timestamped entry to the event array, and several also store
 * phase start marks, durations, protocol, header values and sizes in instance fields. callEnd or
 * callFailed copies those fields into the shared JSON object through finalEvent, logs it when
 * ConfigManager enables network logging, and passes it to the configured IDogeHttpTracker.
 */
package me.ele.dogger.lancet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import me.ele.dogger.DogeLogUtil;
import me.ele.dogger.utils.ConfigManager;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DogeOkHttpLogEventListener extends EventListener {

    public static final String TAG = "HttpLogEvent";

    private static final String DNS_TIME = "dns_time";
    private static final String TCP_TIME = "tcp_time";
    private static final String SSL_TIME = "ssl_time";
    private static final String REQUEST_TIME = "request_time";
    private static final String RESPONSE_TIME = "response_time";
    private static final String TIME = "time";
    private static final String PROTOCOL = "protocol";
    private static final String HTTP_CODE = "http_code";
    private static final String X_ELEME_REQUEST_ID = "X-Eleme-RequestID";
    private static final String REQUEST_ID = "requestId";
    private static final String METHOD = "method";
    private static final String HOST = "host";
    private static final String PATH = "path";
    private static final String X_SHARD = "X-Shard";
    private static final String REQLEN = "reqLen";
    private static final String RESLEN = "resLen";
    private static final String CALL_ID = "callId";
    private static final String START_TIME = "startTime";

    /**
     * Start marks come from System.nanoTime(); each one is subtracted from a later reading to get
     * a phase duration in nanoseconds.
     */
    private long requestHeaderStartTime;
    private long connectStartTime;
    private long responseHeaderStartTime;
    /**
     * Stays -1 in the report when no response headers arrive, as in a failed call.
     */
    private long httpCode = -1L;
    private long dnsTime;
    private long tcpTime;
    private long sslTime;
    private long requestTime;
    private long responseTime;
    private String method;
    private String requestId;
    private String xShard;
    /**
     * Holds the nanotime of the most recently appended event; dnsEnd and secureConnectEnd subtract
     * it, so their durations run from the event logged just before them.
     */
    private long localNanoTime;
    /**
     * Set in callStart; finalEvent reports the time since then in milliseconds.
     */
    private long time;
    /**
     * resLen accumulates: the status line and header text are added at responseHeadersEnd, and the
     * body byte count is added at responseBodyEnd.
     */
    private long reqLen;
    private long resLen;
    /**
     * Taken by the factory when the listener is created; every event's elapsed value is measured
     * from it.
     */
    private final long callStartNanos;
    /**
     * Starts as HTTP/1.1 and is replaced by the connect, connection and response callbacks; the
     * request and response lines use whatever value is current when they are built.
     */
    private Protocol mProtocol = Protocol.HTTP_1_1;

    private JSONObject httpLogObject;
    private JSONArray eventArray;

    /**
     * The AtomicLong gives each created listener a distinct, increasing call id starting at 1,
     * even when calls are created on several threads.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            long callId = nextCallId.getAndIncrement();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(CALL_ID, callId);
                jsonObject.put(HOST, call.request().url().host());
                jsonObject.put(PATH, call.request().url().encodedPath());
                jsonObject.put(START_TIME, System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new DogeOkHttpLogEventListener(jsonObject, System.nanoTime());
        }
    };

    DogeOkHttpLogEventListener(JSONObject httpLogObject, long callStartNanos) {
        this.httpLogObject = httpLogObject;
        eventArray = new JSONArray();
        this.callStartNanos = callStartNanos;
    }

    /**
     * Shortcut for an event that has no data and no error.
     */
    private void appendEvent(String event) {
        try {
            appendEvent(event, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void appendEvent(String event, String data, String error) {
        // Updating localNanoTime here is what dnsEnd and secureConnectEnd depend on for their
        // durations.
        localNanoTime = System.nanoTime();
        long span = localNanoTime - callStartNanos;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", event);
            // Elapsed is reported in seconds; for example, a span of 1,500,000,000 ns gives 1.5.
            jsonObject.put("elapsed", (double) span / 1000000000);
            if (data != null) {
                jsonObject.put("data", data);
            }

            if (error != null) {
                jsonObject.put("error", error);
            }
            eventArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callStart(Call call) {
        time = System.nanoTime();
        appendEvent("callStart");
        method = call.request().method();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        appendEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // localNanoTime was last set by the dnsStart event, so this is the time since the DNS
        // lookup began.
        dnsTime = System.nanoTime() - localNanoTime;
        appendEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // Kept in its own field because the secure connect events in between overwrite
        // localNanoTime; tcpTime spans from here to connectEnd, including any of those events.
        connectStartTime = System.nanoTime();
        try {
            appendEvent("connectStart", inetSocketAddress.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void secureConnectStart(Call call) {
        appendEvent("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        // Measured from the last appended event, which is normally secureConnectStart.
        sslTime = System.nanoTime() - localNanoTime;
        appendEvent("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        tcpTime = System.nanoTime() - connectStartTime;
        mProtocol = protocol;
        appendEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException e) {
        try {
            mProtocol = protocol;
            // The remote address goes in as data and the exception message as error; concatenating
            // the empty string turns a null message into the text null.
            appendEvent("connectFailed", inetSocketAddress.toString(), e.getMessage() + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        try {
            mProtocol = connection.protocol();
            // The data joins the socket description and this listener's hash code in hex with an
            // asterisk between them.
            appendEvent("connectionAcquired", connection.socket().toString() + '*' + Integer.toHexString(this.hashCode()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        try {
            mProtocol = connection.protocol();
            appendEvent("connectionReleased", connection.socket().toString() + '*' + Integer.toHexString(this.hashCode()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void requestHeadersStart(Call call) {
        requestHeaderStartTime = System.nanoTime();
        appendEvent("requestHeadersStart");
    }

    @Override

    public void requestHeadersEnd(Call call, Request request) {
        // If a body follows, requestBodyEnd overwrites this with the time through the end of the
        // body.
        requestTime = System.nanoTime() - requestHeaderStartTime;
        appendEvent("requestHeadersEnd");
        // A missing header leaves the value null, and putting null into the JSONObject leaves that
        // key out of the report.
        requestId = request.header(X_ELEME_REQUEST_ID);
        xShard = request.header(X_SHARD);
    }

    @Override
    public void requestBodyStart(Call call) {
        appendEvent("requestBodyStart");
    }


    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        requestTime = System.nanoTime() - requestHeaderStartTime;
        appendEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        responseHeaderStartTime = System.nanoTime();
        appendEvent("responseHeadersStart");
    }


    @Override
    public void responseHeadersEnd(Call call, Response response) {
        appendEvent("responseHeadersEnd");
        Headers headers = response.headers();
        // reqLen is computed before mProtocol takes the response's protocol below, so the request
        // line uses the protocol known from the connection.
        reqLen = getReqLen(response.request());
        // Adds the lengths of the status line and the header text; for example, "http/1.1 200 OK"
        // contributes 15 characters.
        resLen += getResponseLine(response).length() + headers.toString().length();
        mProtocol = response.protocol();
        httpCode = response.code();
    }

    @Override
    public void responseBodyStart(Call call) {
        appendEvent("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // Runs from responseHeadersStart, so this duration covers both the headers and the body.
        responseTime = System.nanoTime() - responseHeaderStartTime;
        appendEvent("responseBodyEnd");
        resLen += byteCount;
    }

    @Override
    public void callEnd(Call call) {
        try {
            // The sizes are written first, and finalEvent then fills in the rest of the object.
            httpLogObject.put(REQLEN, reqLen);
            httpLogObject.put(RESLEN, resLen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appendEvent("callEnd");
        finalEvent();
        trackAppMonitor(httpLogObject, null);
    }

    @Override
    public void callFailed(Call call, IOException e) {
        try {
            // On failure reqLen is recomputed from the call's original request, and resLen is not
            // written.
            httpLogObject.put(REQLEN, getReqLen(call.request()));
            String stackString = buildStackTraceString(e.getStackTrace());
            appendEvent("callFailed", stackString, e.getMessage() + "");
            finalEvent();
            // The failure path hands the tracker the exception message, while callEnd passes null.
            trackAppMonitor(httpLogObject, e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void finalEvent() {
        try {
            // Nanosecond differences are converted to milliseconds here; for example, a dnsTime of
            // 2,500,000 ns is reported as 2.5.
            httpLogObject.put(TIME, (double) (System.nanoTime() - time) / 1000000);
            httpLogObject.put(REQUEST_ID, requestId);
            httpLogObject.put(X_SHARD, xShard);
            httpLogObject.put(METHOD, method);
            httpLogObject.put(PROTOCOL, (mProtocol == null ? Protocol.HTTP_1_1 : mProtocol).toString());
            httpLogObject.put(DNS_TIME, (double) dnsTime / 1000000);
            httpLogObject.put(TCP_TIME, (double) tcpTime / 1000000);
            httpLogObject.put(SSL_TIME, (double) sslTime / 1000000);
            httpLogObject.put(REQUEST_TIME, (double) requestTime / 1000000);
            httpLogObject.put(RESPONSE_TIME, (double) responseTime / 1000000);
            httpLogObject.put(HTTP_CODE, httpCode);
            httpLogObject.put("events", eventArray);
            // Only the log line depends on this flag; the tracker call made afterwards by the
            // caller does not.
            if (ConfigManager.getInstance().isNeedNetworkLog()) {
                DogeLogUtil.log(TAG, httpLogObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Approximates the request size in characters as request line plus header text plus declared
     * body length; any exception yields 0.
     */
    private long getReqLen(Request request) {
        long len = 0;
        try {
            len += getRequestLine(request).length();
            Headers headers = request.headers();
            if (headers != null) {
                len += headers.toString().length();
            }
            if (request.body() != null) {
                // -1 is an unknown length, which adds nothing.
                len += Math.max(request.body().contentLength(), 0);
            }
            return len;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void trackAppMonitor(JSONObject jsonObject, String errMessage) {
        if (ConfigManager.getInstance().getIDogeHttpTracker() != null) {
            ConfigManager.getInstance().getIDogeHttpTracker().onHttpTracker(jsonObject, errMessage);
        }
    }

    /**
     * Writes one frame per line, each with a trailing newline; a null or empty trace gives an
     * empty string.
     */
    private String buildStackTraceString(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null && stackTrace.length > 0) {
            for (StackTraceElement element : stackTrace) {
                sb.append(element.toString()).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Builds a line such as "GET /a?b=1 http/1.1", using the current mProtocol, or HTTP/1.1 when
     * it is null.
     */
    private String getRequestLine(Request request) {
        StringBuilder requestLine = new StringBuilder();
        requestLine.append(request.method());
        requestLine.append(' ');
        requestLine.append(requestPath(request.url()));
        requestLine.append(" ");
        requestLine.append(mProtocol == null ? Protocol.HTTP_1_1 : mProtocol);
        return requestLine.toString();
    }

    /**
     * The query is appended after a question mark only when the URL has one.
     */
    private String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? (path + '?' + query) : path;
    }

    public String getResponseLine(Response response) {
        StringBuilder responseLine = new StringBuilder();
        responseLine.append(mProtocol == null ? Protocol.HTTP_1_1 : mProtocol);
        responseLine.append(" ");
        responseLine.append(response.code());
        responseLine.append(" ");
        responseLine.append(response.message());
        return responseLine.toString();
    }
}
