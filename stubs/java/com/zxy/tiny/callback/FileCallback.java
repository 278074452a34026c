// Stand-in for Tiny's file compress callback (com.zxy.tiny.b.g).
package com.zxy.tiny.b;

public interface g {
    void a(boolean success, String outfile, Throwable t);
}
