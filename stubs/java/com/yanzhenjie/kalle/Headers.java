// Stand-in for Kalle's Headers: names with their values, in insertion order.
package com.yanzhenjie.kalle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Headers {
    final Map<String, List<String>> map = new LinkedHashMap<>();

    public void add(String key, String value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
}
