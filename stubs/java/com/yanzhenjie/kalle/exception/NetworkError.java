// Stand-in for Kalle's NetworkError: the connection to the server could not be made.
package com.yanzhenjie.kalle.exception;

import java.io.IOException;

public class NetworkError extends IOException {
    public NetworkError(Throwable cause) { super(cause); }
}
