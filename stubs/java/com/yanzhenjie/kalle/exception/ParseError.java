// Stand-in for Kalle's ParseError: the converter failed on the answer.
package com.yanzhenjie.kalle.exception;

import java.io.IOException;

public class ParseError extends IOException {
    public ParseError(Throwable cause) { super(cause); }
}
