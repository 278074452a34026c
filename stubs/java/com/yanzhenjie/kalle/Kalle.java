// Stand-in for Kalle (com.yanzhenjie.kalle.Kalle): entry point and global config.
package com.yanzhenjie.kalle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Kalle {
    static KalleConfig config = KalleConfig.newBuilder().build();
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "kalle");
        t.setDaemon(true);
        return t;
    });

    public static void setConfig(KalleConfig c) { config = c; }

    public static Request get(String url) { return new Request(RequestMethod.GET, url); }

    public static Request post(String url) { return new Request(RequestMethod.POST, url); }

    public static Request put(String url) { return new Request(RequestMethod.PUT, url); }
}
