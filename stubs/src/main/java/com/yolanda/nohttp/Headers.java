package com.yolanda.nohttp;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for NoHttp's response headers: name to values, as the server sent them.
 */
public class Headers extends LinkedHashMap<String, List<String>> {
}
