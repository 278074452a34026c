// Stand-in for Kalle's JsonBody: a UTF-8 application/json request body.
package com.yanzhenjie.kalle;

public class JsonBody {
    final String json;

    public JsonBody(String json) { this.json = json; }
}
