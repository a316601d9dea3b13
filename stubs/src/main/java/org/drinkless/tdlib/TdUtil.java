// Stand-in for TDLib's Java API and the Telegram messaging service (not the real library):
// reflective helpers used by the stand-in - deep copies (TDLib hands out fresh objects) and toString dumps.
package org.drinkless.tdlib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TdUtil {
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    private TdUtil() {
    }

    static Field[] fields(Class<?> c) {
        Field[] f = FIELDS.get(c);
        if (f == null) {
            List<Field> list = new ArrayList<>();
            for (Field x : c.getFields()) {
                if (!Modifier.isStatic(x.getModifiers())) {
                    list.add(x);
                }
            }
            f = list.toArray(new Field[0]);
            FIELDS.put(c, f);
        }
        return f;
    }

    /** Deep copy of a TdApi object (or array / immutable value); null stays null. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        if (value == null) {
            return null;
        }
        Class<?> c = value.getClass();
        if (c.isArray()) {
            int n = Array.getLength(value);
            Object a = Array.newInstance(c.getComponentType(), n);
            for (int i = 0; i < n; i++) {
                Array.set(a, i, copy(Array.get(value, i)));
            }
            return (T) a;
        }
        if (!(value instanceof TdApi.Object)) {
            return value; // String, boxed primitives: immutable
        }
        try {
            Object result = c.getConstructor().newInstance();
            for (Field f : fields(c)) {
                f.set(result, copy(f.get(value)));
            }
            return (T) result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot copy " + c.getName(), e);
        }
    }

    static String dump(TdApi.Object o) {
        StringBuilder sb = new StringBuilder();
        dump(sb, o, "");
        return sb.toString();
    }

    private static void dump(StringBuilder sb, Object v, String indent) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append('"').append(v).append('"');
        } else if (v instanceof byte[]) {
            sb.append("bytes [").append(((byte[]) v).length).append(']');
        } else if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            sb.append(v.getClass().getComponentType().getSimpleName()).append("[").append(n).append("] {\n");
            for (int i = 0; i < n; i++) {
                sb.append(indent).append("  ");
                dump(sb, Array.get(v, i), indent + "  ");
                sb.append('\n');
            }
            sb.append(indent).append('}');
        } else if (v instanceof TdApi.Object) {
            sb.append(v.getClass().getSimpleName()).append(" {\n");
            for (Field f : fields(v.getClass())) {
                sb.append(indent).append("  ").append(f.getName()).append(" = ");
                try {
                    dump(sb, f.get(v), indent + "  ");
                } catch (IllegalAccessException e) {
                    sb.append('?');
                }
                sb.append('\n');
            }
            sb.append(indent).append('}');
        } else {
            sb.append(v);
        }
    }
}
