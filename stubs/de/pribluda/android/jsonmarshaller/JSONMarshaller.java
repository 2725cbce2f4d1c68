// Stand-in for de.pribluda.android.jsonmarshaller.JSONMarshaller (the org.json based jsonmarshaller
// library): a small bean -> org.json mapper. The served jsonmarshaller version has another API
// (Gson streams), so this one gives the callers the org.json API they were written against.
package de.pribluda.android.jsonmarshaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Turns a bean into a JSON object through its public getters. Every public, non-static method
 * without parameters named {@code getX} (or {@code isX} returning a boolean), inherited ones
 * included, gives the property {@code x} (first letter lower-cased). Values:
 * <ul>
 * <li>primitives, their wrappers and String as they are; a char as a one-letter string;</li>
 * <li>an enum by its name;</li>
 * <li>a {@link Date} as its milliseconds since the epoch;</li>
 * <li>an array as a JSON array of its elements, mapped the same way;</li>
 * <li>a JSONObject or JSONArray as it is;</li>
 * <li>any other object as a nested JSON object of its own getters.</li>
 * </ul>
 * A property whose value is null is left out; a null element of an array becomes JSON null.
 */
public class JSONMarshaller {

    private static final String GETTER_PREFIX = "get";
    private static final String IS_PREFIX = "is";

    private JSONMarshaller() {
    }

    public static JSONObject marshall(Object bean) throws JSONException,
            IllegalAccessException, InvocationTargetException {
        if (bean == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Method getter : getters(bean.getClass())) {
            Object value = toJson(getter.invoke(bean));
            if (value != null) {
                json.put(propertyName(getter.getName()), value);
            }
        }
        return json;
    }

    public static JSONArray marshallArray(Object array) throws JSONException,
            IllegalAccessException, InvocationTargetException {
        if (array == null) {
            return null;
        }
        if (!array.getClass().isArray()) {
            throw new IllegalArgumentException("not an array: " + array.getClass().getName());
        }
        JSONArray json = new JSONArray();
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            Object value = toJson(Array.get(array, i));
            json.put(value != null ? value : JSONObject.NULL);
        }
        return json;
    }

    /**
     * Property name of a getter: "getFooBar" and "isFooBar" give "fooBar".
     */
    static String propertyName(String methodName) {
        int offset = methodName.startsWith(GETTER_PREFIX) ? GETTER_PREFIX.length()
                : IS_PREFIX.length();
        return Character.toLowerCase(methodName.charAt(offset)) + methodName.substring(offset + 1);
    }

    /**
     * The bean getters of a class, sorted by name so the output has a fixed order.
     */
    private static Method[] getters(Class<?> c) {
        Method[] methods = c.getMethods();
        int count = 0;
        for (Method method : methods) {
            if (isGetter(method)) {
                methods[count++] = method;
            }
        }
        Method[] getters = Arrays.copyOf(methods, count);
        Arrays.sort(getters, new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return getters;
    }

    private static boolean isGetter(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0
                || method.getDeclaringClass() == Object.class) {
            return false;
        }
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.startsWith(GETTER_PREFIX) && name.length() > GETTER_PREFIX.length()) {
            return type != void.class;
        }
        if (name.startsWith(IS_PREFIX) && name.length() > IS_PREFIX.length()) {
            return (type == boolean.class) || (type == Boolean.class);
        }
        return false;
    }

    /**
     * The JSON form of one value, or null to leave it out.
     */
    private static Object toJson(Object value) throws JSONException, IllegalAccessException,
            InvocationTargetException {
        if (value == null) {
            return null;
        }
        if ((value instanceof String) || (value instanceof Number) || (value instanceof Boolean)
                || (value instanceof JSONObject) || (value instanceof JSONArray)) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value.getClass().isArray()) {
            return marshallArray(value);
        }
        return marshall(value);
    }
}
