// Stand-in for the Flutter embedding: a method name and its arguments, as Java objects.
package io.flutter.plugin.common;

import java.util.Map;

@SuppressWarnings("unchecked")
public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public <T> T arguments() {
        return (T) arguments;
    }

    /** The value under key of a map argument; null when there are no arguments. */
    public <T> T argument(String key) {
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }

    public boolean hasArgument(String key) {
        return arguments != null && ((Map<?, ?>) arguments).containsKey(key);
    }
}
