// Stand-in for Kalle's KalleConfig: the converter and the interceptors, run in order.
package com.yanzhenjie.kalle;

import com.yanzhenjie.kalle.connect.Interceptor;
import com.yanzhenjie.kalle.simple.Converter;
import java.util.ArrayList;
import java.util.List;

public final class KalleConfig {
    final Converter converter;
    final List<Interceptor> interceptors;

    private KalleConfig(Builder b) {
        converter = b.converter;
        interceptors = b.interceptors;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private Converter converter;
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder converter(Converter c) { converter = c; return this; }

        public Builder addInterceptor(Interceptor i) { interceptors.add(i); return this; }

        public KalleConfig build() { return new KalleConfig(this); }
    }
}
