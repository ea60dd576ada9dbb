/*
 * Stand-in for the room client library (see rest.client.RoomClient): the base of the room's schema
 * objects. Fields tagged @Field("<number>/<type>") are filled from the server's JSON by number;
 * the types are string, int64, map/ref (a KeyedList) and array/ref (an IndexedList).
 */
package rest.client.data.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DataObject {

    /** Marks a schema class. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Type {
    }

    /** Tags a schema field: "<number>/<type>". */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Field {
        String value();
    }

    public interface LoadListener {
        void onLoaded(List<Entry> items);
    }

    /** Told which fields a later patch of this object changed. */
    public LoadListener loadListener;

    /** Fills the tagged fields present in json; lists take their entries in. */
    public void decode(JSONObject json) throws JSONException {
        List<Entry> changes = new ArrayList<>();
        for (java.lang.reflect.Field f : getClass().getFields()) {
            Field tag = f.getAnnotation(Field.class);
            if (tag == null) {
                continue;
            }
            String[] parts = tag.value().split("/", 2);
            if (!json.has(parts[0])) {
                continue;
            }
            try {
                Object old = f.get(this);
                if (old instanceof Collection) {
                    ((Collection<?, ?>) old).decode(json.get(parts[0]));
                    continue;
                }
                Object value = "int64".equals(parts[1]) ? (Object) json.getLong(parts[0]) : json.getString(parts[0]);
                if (!Objects.equals(old, value)) {
                    f.set(this, value);
                    changes.add(new Entry(f.getName(), value, old));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        if (loadListener != null && !changes.isEmpty()) {
            loadListener.onLoaded(changes);
        }
    }

    /** The field numbered `number` of a schema object, or the entry `number` of a list. */
    public static Object child(Object parent, Object number) throws JSONException {
        if (parent instanceof Collection) {
            return ((Collection<?, ?>) parent).items.get(((Collection<?, ?>) parent).key(number));
        }
        for (java.lang.reflect.Field f : parent.getClass().getFields()) {
            Field tag = f.getAnnotation(Field.class);
            if (tag != null && tag.value().startsWith(number + "/")) {
                try {
                    return f.get(parent);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new JSONException("no field " + number + " in " + parent.getClass().getName());
    }

    /** A list of schema objects by key; listeners hear of changes once started. */
    public abstract static class Collection<K, T> {
        final Class<T> type;
        final Map<K, T> items = new LinkedHashMap<>();
        boolean started;

        Collection(Class<T> type) {
            this.type = type;
        }

        abstract K key(Object raw) throws JSONException;

        abstract void added(T item, K key);

        abstract void removed(T item, K key);

        abstract void decode(Object json) throws JSONException;

        /** Tells the add listener of the entries held so far, then of each change as it comes. */
        public synchronized void start() {
            started = true;
            for (Map.Entry<K, T> e : new ArrayList<>(items.entrySet())) {
                added(e.getValue(), e.getKey());
            }
        }

        public synchronized void add(Object rawKey, JSONObject json) throws JSONException {
            T item;
            try {
                item = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ((DataObject) item).decode(json);
            K key = key(rawKey);
            items.put(key, item);
            if (started) {
                added(item, key);
            }
        }

        public synchronized void remove(Object rawKey) throws JSONException {
            K key = key(rawKey);
            T item = items.remove(key);
            if (item != null && started) {
                removed(item, key);
            }
        }
    }

    /** Entries by position (the server's array/ref). */
    public static class IndexedList<T> extends Collection<Integer, T> {
        public interface AddListener<T> {
            void onAdded(T item, int index);
        }

        public interface RemoveListener<T> {
            void onRemoved(T item, int index);
        }

        public AddListener<T> addListener;
        public RemoveListener<T> removeListener;

        public IndexedList(Class<T> type) {
            super(type);
        }

        @Override
        Integer key(Object raw) throws JSONException {
            if (raw instanceof Number) {
                return ((Number) raw).intValue();
            }
            throw new JSONException("not an index: " + raw);
        }

        @Override
        void added(T item, Integer key) {
            if (addListener != null) {
                addListener.onAdded(item, key);
            }
        }

        @Override
        void removed(T item, Integer key) {
            if (removeListener != null) {
                removeListener.onRemoved(item, key);
            }
        }

        @Override
        void decode(Object json) throws JSONException {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                add(i, array.getJSONObject(i));
            }
        }
    }

    /** Entries by name (the server's map/ref). */
    public static class KeyedList<T> extends Collection<String, T> {
        public interface AddListener<T> {
            void onAdded(T value, String key);
        }

        public interface RemoveListener<T> {
            void onRemoved(T value, String key);
        }

        public AddListener<T> addListener;
        public RemoveListener<T> removeListener;

        public KeyedList(Class<T> type) {
            super(type);
        }

        public synchronized T get(String key) {
            return items.get(key);
        }

        @Override
        String key(Object raw) {
            return String.valueOf(raw);
        }

        @Override
        void added(T item, String key) {
            if (addListener != null) {
                addListener.onAdded(item, key);
            }
        }

        @Override
        void removed(T item, String key) {
            if (removeListener != null) {
                removeListener.onRemoved(item, key);
            }
        }

        @Override
        void decode(Object json) throws JSONException {
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                add(key, object.getJSONObject(key));
            }
        }
    }
}
