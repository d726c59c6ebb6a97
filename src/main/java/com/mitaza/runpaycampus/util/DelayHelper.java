/*
 * Emits a single value after the given delay, with negative delays clamped to zero, on the IO
 * scheduler so subscribers' work runs off the calling thread.
 */
package com.mitaza.runpaycampus.util;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class DelayHelper {
    public static Flowable<Long> delay(long millis) {
        if(millis < 0) {
            millis = 0;
        }
        return Flowable.timer(millis, TimeUnit.MILLISECONDS, Schedulers.io())
                .take(1L)
                .observeOn(Schedulers.io());
    }
}
