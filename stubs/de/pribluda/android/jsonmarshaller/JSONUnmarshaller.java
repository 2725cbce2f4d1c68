// Stand-in for de.pribluda.android.jsonmarshaller.JSONUnmarshaller (the org.json based
// jsonmarshaller library): a small org.json -> bean mapper. The served jsonmarshaller version has
// another API (Gson streams), so this one gives the callers the org.json API they were written
// against.
package de.pribluda.android.jsonmarshaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a bean from a JSON object through its public setters. The bean needs a public no-arg
 * constructor. For each key {@code x} the public one-argument method {@code setX} receives the
 * value converted to its parameter type; keys without a setter are ignored and properties without
 * a key keep their default. Conversions:
 * <ul>
 * <li>numbers to any numeric type that holds them exactly (an int property rejects 2^31, a long
 * property rejects 1.5), and numeric strings likewise;</li>
 * <li>booleans, and the strings "true"/"false", to boolean;</li>
 * <li>strings to String, to a one-letter char and to an enum constant of that name; numbers and
 * booleans to String by their text;</li>
 * <li>a number of milliseconds since the epoch (or such a number as a string) to {@link Date};</li>
 * <li>a JSON array to an array of the parameter's component type, element by element; a single
 * value where an array is expected to an array of one;</li>
 * <li>a JSON object to a nested bean of the parameter type, unmarshalled the same way;</li>
 * <li>JSON null to null; for a primitive property it is skipped.</li>
 * </ul>
 * With several setters of one name the first whose parameter type takes the value is used (a
 * String parameter first for a string value). A value that no setter takes throws an
 * IllegalArgumentException.
 */
public class JSONUnmarshaller {

    private static final String SETTER_PREFIX = "set";

    private JSONUnmarshaller() {
    }

    /**
     * Parses the text as one JSON object and unmarshalls it. Null text gives null.
     */
    public static <T> T unmarshall(String json, Class<T> beanClass) throws JSONException,
            InstantiationException, IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        if (json == null) {
            return null;
        }
        return unmarshall(new JSONObject(json), beanClass);
    }

    /**
     * Null gives null.
     */
    public static <T> T unmarshall(JSONObject json, Class<T> beanClass) throws JSONException,
            InstantiationException, IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        if (json == null) {
            return null;
        }
        T bean = beanClass.getConstructor().newInstance();

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.length() == 0) {
                continue;
            }
            Object value = json.get(key);
            List<Method> setters = setters(beanClass, key, value);
            if (setters.isEmpty()) {
                continue;
            }

            if (value == JSONObject.NULL) {
                for (Method setter : setters) {
                    if (!setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, (Object) null);
                        break;
                    }
                }
                continue;
            }

            IllegalArgumentException failure = null;
            boolean set = false;
            for (Method setter : setters) {
                Object converted;
                try {
                    converted = convert(value, setter.getParameterTypes()[0]);
                } catch (IllegalArgumentException e) {
                    failure = e;
                    continue;
                }
                setter.invoke(bean, converted);
                set = true;
                break;
            }
            if (!set) {
                throw new IllegalArgumentException("property \"" + key + "\" of "
                        + beanClass.getName() + ": " + failure.getMessage(), failure);
            }
        }
        return bean;
    }

    /**
     * The public one-argument setters for the key; for a string value those taking a String come
     * first.
     */
    private static List<Method> setters(Class<?> beanClass, String key, Object value) {
        String name = SETTER_PREFIX + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        List<Method> setters = new ArrayList<Method>();
        for (Method method : beanClass.getMethods()) {
            if (name.equals(method.getName()) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                if ((value instanceof String) && (method.getParameterTypes()[0] == String.class)) {
                    setters.add(0, method);
                } else {
                    setters.add(method);
                }
            }
        }
        return setters;
    }

    /**
     * Converts a value of a JSON object or array (not JSON null) to the given type.
     */
    private static Object convert(Object value, Class<?> type) throws JSONException,
            InstantiationException, IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        if (type.isArray()) {
            return toArray(value, type.getComponentType());
        }
        if (type == String.class) {
            if ((value instanceof String) || (value instanceof Number)
                    || (value instanceof Boolean)) {
                return value.toString();
            }
            throw mismatch(value, type);
        }
        if ((type == boolean.class) || (type == Boolean.class)) {
            if (value instanceof Boolean) {
                return value;
            }
            if ("true".equalsIgnoreCase(String.valueOf(value))) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(String.valueOf(value))) {
                return Boolean.FALSE;
            }
            throw mismatch(value, type);
        }
        if ((type == char.class) || (type == Character.class)) {
            if ((value instanceof String) && (((String) value).length() == 1)) {
                return ((String) value).charAt(0);
            }
            throw mismatch(value, type);
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            return toNumber(value, type);
        }
        if (type == Date.class) {
            return new Date(toNumber(value, long.class).longValue());
        }
        if (type.isEnum()) {
            if (value instanceof String) {
                return toEnum(type, (String) value);
            }
            throw mismatch(value, type);
        }
        if (type.isInstance(value)) {
            // Object, JSONObject and JSONArray parameters take the value as it is.
            return value;
        }
        if (value instanceof JSONObject) {
            return unmarshall((JSONObject) value, type);
        }
        throw mismatch(value, type);
    }

    private static Object toArray(Object value, Class<?> componentType) throws JSONException,
            InstantiationException, IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        if (!(value instanceof JSONArray)) {
            Object array = Array.newInstance(componentType, 1);
            Array.set(array, 0, convert(value, componentType));
            return array;
        }
        JSONArray json = (JSONArray) value;
        Object array = Array.newInstance(componentType, json.length());
        for (int i = 0; i < json.length(); i++) {
            Object element = json.get(i);
            if (element == JSONObject.NULL) {
                if (componentType.isPrimitive()) {
                    throw mismatch(element, componentType);
                }
                continue;
            }
            Array.set(array, i, convert(element, componentType));
        }
        return array;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object toEnum(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    /**
     * A number, or a string holding one, as the given primitive or wrapper type; only exact
     * values are taken.
     */
    private static Number toNumber(Object value, Class<?> type) {
        BigDecimal decimal;
        try {
            if (value instanceof BigDecimal) {
                decimal = (BigDecimal) value;
            } else if (value instanceof BigInteger) {
                decimal = new BigDecimal((BigInteger) value);
            } else if ((value instanceof Double) || (value instanceof Float)) {
                decimal = new BigDecimal(((Number) value).doubleValue());
            } else if (value instanceof Number) {
                decimal = BigDecimal.valueOf(((Number) value).longValue());
            } else if (value instanceof String) {
                decimal = new BigDecimal(((String) value).trim());
            } else {
                throw mismatch(value, type);
            }
        } catch (NumberFormatException e) {
            // Also NaN and infinite doubles.
            throw mismatch(value, type);
        }

        try {
            if ((type == double.class) || (type == Double.class)) {
                return decimal.doubleValue();
            }
            if ((type == float.class) || (type == Float.class)) {
                return decimal.floatValue();
            }
            if ((type == long.class) || (type == Long.class)) {
                return decimal.longValueExact();
            }
            if ((type == int.class) || (type == Integer.class)) {
                return decimal.intValueExact();
            }
            if ((type == short.class) || (type == Short.class)) {
                return decimal.shortValueExact();
            }
            if ((type == byte.class) || (type == Byte.class)) {
                return decimal.byteValueExact();
            }
            if (type == BigDecimal.class) {
                return decimal;
            }
            if (type == BigInteger.class) {
                return decimal.toBigIntegerExact();
            }
        } catch (ArithmeticException e) {
            // A fraction, or out of the type's range.
            throw mismatch(value, type);
        }
        throw mismatch(value, type);
    }

    private static IllegalArgumentException mismatch(Object value, Class<?> type) {
        return new IllegalArgumentException("cannot convert " + value + " ("
                + value.getClass().getSimpleName() + ") to " + type.getName());
    }
}
