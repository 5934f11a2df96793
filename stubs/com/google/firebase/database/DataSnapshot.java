package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Stand-in (see FirebaseDatabase): a node's value; getValue fills the bean's fields of the same names. */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof JSONObject && ((JSONObject) value).length() > 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject node = (JSONObject) value;
            node.keys().forEachRemaining(key -> children.add(new DataSnapshot(node.opt(key))));
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        // Gives null for a string or number node, where Firebase would convert it to the requested
        // type.
        if (!(value instanceof JSONObject)) return null;
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                Object child = ((JSONObject) value).opt(field.getName());
                if (child == null) continue;
                field.setAccessible(true);
                field.set(bean, field.getType() == int.class ? ((Number) child).intValue() : child);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
