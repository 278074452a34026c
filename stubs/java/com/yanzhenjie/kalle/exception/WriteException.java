// Stand-in for Kalle's WriteException: sending the request body failed.
package com.yanzhenjie.kalle.exception;

import java.io.IOException;

public class WriteException extends IOException {
    public WriteException(Throwable cause) { super(cause); }
}
