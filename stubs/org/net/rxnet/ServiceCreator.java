// Stand-in for RxNet (org.net.rxnet, not served): service creation on the Retrofit built by RxNet.
package org.net.rxnet;

public final class ServiceCreator {
    private ServiceCreator() {
    }

    public static <T> T create(Class<T> service) {
        return RxNet.get().retrofit().create(service);
    }
}
