/*
 * Turns a configuration object into a JSONObject by reflection, reading only its public fields and
 * writing just those marked with KeyName or ValueMap. serialize walks each field, recurses into
 * nested objects and lists of objects, and passes list values to arrayMergePut, so several fields
 * that share one key end up in a single array. PkxConfigHolder and PlacementConfigHolder depend on
 * it, and their annotated public fields decide the JSON keys.
 */
package com.galvotor.config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer {
    /**
     * Returns null for a null argument and also when every public field is null, because the
     * JSONObject is created only at the first non-null value. Fields without either annotation are
     * skipped. Any exception, such as a map key that is not a String, is printed and the object
     * built so far is returned.
     */
    static JSONObject serialize(Object object) {
        if (object == null) {
            return null;
        }
        Class<?> aClass = object.getClass();
        Field[] fields = aClass.getFields();
        JSONObject jsonObject = null;
        try {
            for (Field field : fields) {
                Object val = field.get(object);
                if (val != null) {
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    ValueMap valueMap = field.getAnnotation(ValueMap.class);
                    // ValueMap entries go straight into this object instead of under a field key.
                    // For example, the map {"a":"1","b":["x"]} adds "a":"1" and "b":["x"] next to
                    // the other keys, and List values are wrapped in JSONArray.
                    if (valueMap != null && val instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) val;
                        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
                        for (Map.Entry<String, Object> entry : entrySet) {
                            Object value = entry.getValue();
                            if (value instanceof List) {
                                jsonObject.put(entry.getKey(), new JSONArray(((List) value)));
                            } else {
                                jsonObject.put(entry.getKey(), value);
                            }
                        }
                    } else {
                        KeyName keyName = field.getAnnotation(KeyName.class);
                        if (keyName != null) {
                            String name = keyName.value();
                            // An int field such as type comes back boxed as Integer from
                            // Field.get, so this branch catches it and writes it as a number.
                            if (val.getClass().isPrimitive() || (val instanceof String) || (val instanceof Boolean) || (val instanceof Integer)) {//基本类型/String
                                jsonObject.put(name, val);
                            } else if (val instanceof List) {
                                List listVal = (List) val;
                                // A list whose first element is a String is copied as it is. Any
                                // other list, an empty one included, sends each element through
                                // serialize, so an empty list becomes [].
                                if (!listVal.isEmpty() && (listVal.get(0) instanceof String || (listVal.get(0) != null && listVal.get(0).getClass().isPrimitive()))) {//普通数组（基本类型数组）
                                    arrayMergePut(jsonObject, name, new JSONArray(listVal));
                                } else {//自定义数组
                                    JSONArray jsonArray = new JSONArray();
                                    for (Object data : listVal) {
                                        jsonArray.put(serialize(data));
                                    }
                                    arrayMergePut(jsonObject, name, jsonArray);
                                }
                            } else {//对象
                                JSONObject item = serialize(val);
                                jsonObject.put(name, item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Puts the array under name, or appends its elements when name already holds a JSONArray. This
     * is how nativeAd, bannerAd and interstitialAd, all keyed "native", become one array: two
     * entries plus one give three, in the order getFields returns the fields. If name holds a
     * value that is not an array, nothing is written.
     */
    private static void arrayMergePut(JSONObject jsonObject, String name, JSONArray jsonArray) throws JSONException {
        if (!jsonObject.has(name)) {
            jsonObject.put(name, jsonArray);
            return;
        }
        JSONArray array = jsonObject.optJSONArray(name);
        if (array != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                array.put(jsonArray.get(i));
            }
            jsonObject.put(name, array);
        }
    }
}
