// Stand-in for Kalle's SimpleResponse: the converted result; it succeeded when no failure is set.
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.Headers;

public final class SimpleResponse<S, F> {
    private final S succeed;
    private final F failed;

    private SimpleResponse(S succeed, F failed) {
        this.succeed = succeed;
        this.failed = failed;
    }

    public static <S, F> Builder<S, F> newBuilder() { return new Builder<>(); }

    public boolean isSucceed() { return failed == null; }

    public S succeed() { return succeed; }

    public F failed() { return failed; }

    // code, headers and fromCache are taken as the converter passes them; no caller reads them back.
    public static final class Builder<S, F> {
        private S succeed;
        private F failed;

        public Builder<S, F> code(int c) { return this; }

        public Builder<S, F> headers(Headers h) { return this; }

        public Builder<S, F> fromCache(boolean f) { return this; }

        public Builder<S, F> succeed(S s) { succeed = s; return this; }

        public Builder<S, F> failed(F f) { failed = f; return this; }

        public SimpleResponse<S, F> build() { return new SimpleResponse<>(succeed, failed); }
    }
}
