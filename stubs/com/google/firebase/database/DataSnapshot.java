// Stand-in for Firebase Realtime Database's DataSnapshot (a server, not reachable here): a copy of
// the data at one place in the tree, read by key.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A leaf as that type; a node as a bean of that type, each child set through the setter of its
     * name ("Long" through setLong, "status" through setStatus), children without a setter ignored.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof Map)) {
            return valueType.cast(value);
        }
        try {
            T bean = valueType.getDeclaredConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() == 3 || method.getParameterTypes().length != 1) {
                    continue;
                }
                String property = name.substring(3);
                Object child = ((Map<?, ?>) value).get(property);
                if (child == null) {
                    child = ((Map<?, ?>) value).get(Character.toLowerCase(property.charAt(0)) + property.substring(1));
                }
                Class<?> type = method.getParameterTypes()[0];
                if (type == String.class && child != null && !(child instanceof Map)) {
                    method.invoke(bean, String.valueOf(child));
                } else if (type.isInstance(child)) {
                    method.invoke(bean, child);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert to " + valueType.getName(), e);
        }
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
