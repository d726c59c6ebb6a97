package com.mitaza.runpaycampus.util;

import java.util.concurrent.TimeUnit;

public class DelayHelper {
    public static io.reactivex.Flowable<Long> delay(long millis) {
        if(millis < 0) {
            millis = 0;
        }
        return io.reactivex.Flowable.timer(millis, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io())
                .take(1L)
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
