/*
 * A retryWhen function that resubscribes to the failed request after a fixed delay until the
 * attempt budget is used up, then passes the last error downstream. The count is kept in the
 * instance, so each request needs its own DogeRetry, which is how DogeService creates them.
 */
package me.ele.dogger.http;

import java.util.concurrent.TimeUnit;

import me.ele.dogger.helper.Logger;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description 请求失败时的重试机制
 */
public class DogeRetry implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private int retryCount = 0;
    private final int maxRetries;
    private final long retryDelayMillis;

    public DogeRetry(int retryCount, long retryDelayMillis) {
        // The argument is the total number of attempts, so one is taken off: DogeRetry(3, 1000)
        // allows 2 retries, 3 tries in all. A value of 1 or less gives no retry.
        this.maxRetries = retryCount - 1;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                // Trace with maxRetries 2: the first error makes the count 1 and retries, the
                // second makes it 2 and retries, the third makes it 3, which is over 2, so the
                // error is emitted.
                if (++retryCount <= maxRetries) {
                    Logger.e("DogeRetry-->getError,retryCount:" + retryCount + ",retryDelayMillis:" + retryDelayMillis);
                    // When this Observable calls onNext, the original Observable will be retried.
                    return Observable.timer(retryDelayMillis,
                            TimeUnit.MILLISECONDS, Schedulers.immediate());
                }
                // The error that ended the last attempt is passed on to the subscriber's onError.
                return Observable.error(throwable);
            }
        });
    }
}
