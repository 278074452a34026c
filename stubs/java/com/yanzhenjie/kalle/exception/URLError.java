// Stand-in for Kalle's URLError: the URL is malformed or not http(s).
package com.yanzhenjie.kalle.exception;

import java.io.IOException;

public class URLError extends IOException {
    public URLError(Throwable cause) { super(cause); }
}
