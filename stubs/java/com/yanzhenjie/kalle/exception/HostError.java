// Stand-in for Kalle's HostError: the host name could not be resolved.
package com.yanzhenjie.kalle.exception;

import java.io.IOException;

public class HostError extends IOException {
    public HostError(Throwable cause) { super(cause); }
}
