// Stand-in for Tiny's file compress callback (com.zxy.tiny.callback.FileCallback).
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean success, String outfile, Throwable t);
}
