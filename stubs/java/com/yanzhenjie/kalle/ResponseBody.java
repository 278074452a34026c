// Stand-in for Kalle's ResponseBody: the fully read body of a response.
package com.yanzhenjie.kalle;

public class ResponseBody {
    private final String text;

    ResponseBody(String text) { this.text = text; }

    public String string() { return text; }
}
