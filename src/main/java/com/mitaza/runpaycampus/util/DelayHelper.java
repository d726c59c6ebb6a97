package com.mitaza.runpaycampus.util;

import java.util.concurrent.TimeUnit;

public class DelayHelper {
    public static io.reactivex.g<Long> delay(long millis) {
        if(millis < 0) {
            millis = 0;
        }
        return io.reactivex.g.a(millis, TimeUnit.MILLISECONDS, io.reactivex.e.a.b())
                .b(1L)
                .a(io.reactivex.e.a.b());
    }
}
