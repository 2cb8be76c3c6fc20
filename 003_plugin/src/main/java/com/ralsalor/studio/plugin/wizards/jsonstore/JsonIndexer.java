/*
 * Walks a parsed JSON tree in two separate ways. findAllIndexablePaths records a dotted path and a
 * type name for every simple value reached through objects and arrays, keeping them in
 * allIndexesAndType and optionally stripping a leading prefix. findAllValidKeys lists the dotted
 * paths of keys whose value is an object or an array that holds only objects. Array elements add
 * no path part, so values inside an array are named by the key that holds the array.
 */
package com.ralsalor.studio.plugin.wizards.jsonstore;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class JsonIndexer {

    private static final String INVALID_ARGUMENT_JSONINDEXER = "Non JSONObject or JSONArray passed to the JSON Indexer";

    private final static RalsalorConsoleLogger logger = new RalsalorConsoleLogger(JsonIndexer.class,
            RalsalorLogger.MessagesBundles.PLUGIN);

    public static final String JSON_TYPE_NUMBER = "number";
    public static final String JSON_TYPE_BOOLEAN = "boolean";
    public static final String JSON_TYPE_INTEGER = "integer";
    public static final String JSON_TYPE_STRING = "string";

    private static final String UNEXPECTED_JSON_TYPE = "Unexpected Json Type";

    /**
     * Never cleared, so a second findAllIndexablePaths call on the same instance merges its paths
     * with those found before.
     */
    private Map<String, String> allIndexesAndType = new HashMap<String, String>();

    /**
     * Example: {"items":[{"name":"a"},{"name":"b","qty":2}]} gives items.name as string and
     * items.qty as integer. A root that is neither an object nor an array is logged and rejected
     * with IllegalStateException.
     */
    public Map<String, String> findAllIndexablePaths(JSONArtifact obj, String removePrefix) {
        ArrayList<String> pathList = new ArrayList<String>();
        if (isArray(obj)) {
            handleArray(obj, pathList);
        } else if (isDict(obj)) {
            handleDict(obj, pathList);
        } else {
            IllegalStateException ise = new IllegalStateException(UNEXPECTED_JSON_TYPE);
            logger.error(INVALID_ARGUMENT_JSONINDEXER, ise);
            throw ise;
        }

        // Strips the prefix and its dot from each path below it: with prefix "items", the path
        // "items.name" becomes "name", while "itemsCount" and "items" stay as they are.
        if (!StringUtils.isEmpty(removePrefix)) {
            Map<String, String> allIndexesAndTypeMinusPrefix = new HashMap<String, String>(allIndexesAndType.size());
            for (String path : allIndexesAndType.keySet()) {
                String shortPath = path;
                if (shortPath.startsWith(removePrefix + ".")) {
                    shortPath = shortPath.substring(removePrefix.length() + 1);
                }
                // If a stripped path equals another key, both land on one entry, and whichever
                // comes last in HashMap iteration keeps its type.
                allIndexesAndTypeMinusPrefix.put(shortPath, allIndexesAndType.get(path));
            }
            return allIndexesAndTypeMinusPrefix;
        }
        // With no prefix, the instance's own map is returned, not a copy.
        return allIndexesAndType;
    }

    /**
     * Uses no instance state. Example: {"a":{"b":[{}]},"c":[1]} yields a and a.b; c is left out
     * because its array holds a number.
     */
    public ArrayList<String> findAllValidKeys(JSONObject jso) {
        ArrayList<String> validKeys = new ArrayList<String>();

        checkObjectForKey(validKeys, jso, "");
        return validKeys;
    }

    /**
     * Keys that are not Strings are skipped. Arrays of objects are listed but not searched
     * further, while nested objects are listed and then searched with their own path as the
     * parent.
     */
    private void checkObjectForKey(ArrayList<String> validKeys, JSONObject jso, String parentPath) {
        Set<Object> keys = jso.keySet();
        for (Object key : keys) {
            if (key instanceof String) {
                Object v = jso.get(key);
                if (v instanceof JSONArray) {
                    JSONArray jsa = (JSONArray) v;
                    if (arrayContainsAllJsonObjects(jsa)) {
                        validKeys.add(addToPath(parentPath, (String) key));
                    }
                }

                if (v instanceof JSONObject) {
                    validKeys.add(addToPath(parentPath, (String) key));
                    checkObjectForKey(validKeys, (JSONObject) v, addToPath(parentPath, (String) key));
                }
            }
        }
    }

    private String addToPath(String currPath, String newPart) {
        if (StringUtils.isEmpty(currPath)) {
            return newPart;
        } else {
            return currPath + "." + newPart;
        }
    }

    /**
     * An empty array has no element that can fail the test, so it counts as all objects.
     */
    private boolean arrayContainsAllJsonObjects(JSONArray arr) {
        for (Object o : arr) {
            if (!(o instanceof JSONObject)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Simple values directly inside an array are skipped, so {"tags":["x"]} records no path.
     * Nested arrays and objects keep the array's path.
     */
    private void handleArray(Object arr, ArrayList<String> pathParts) {
        JSONArray jsa = (JSONArray) arr;
        for (Object o : jsa) {
            if (isArray(o)) {
                handleArray(o, pathParts);
            } else if (isDict(o)) {
                handleDict(o, pathParts);
            }
        }
    }

    private void handleDict(Object jso, ArrayList<String> pathParts) {
        JSONObject jsoObject = (JSONObject) jso;
        Set<Object> allKeys = jsoObject.keySet();
        for (Object key : allKeys) {
            Object val = jsoObject.get(key);

            // Each key gets its own copy of the path, so sibling keys do not add to one another's
            // paths.
            ArrayList<String> newPath = new ArrayList<String>(pathParts);
            newPath.add((String) key);

            if (isDict(val)) {
                handleDict(val, newPath);
            } else if (isArray(val)) {
                handleArray(val, newPath);
            } else {
                handleSimpleType((String) key, val, newPath);
            }
        }
    }

    private void handleSimpleType(String key, Object value, ArrayList<String> pathParts) {
        // key paths get separated by a . EG "key.country.state"
        String path = StringUtils.join(pathParts.toArray(), ".");
        // Any value that is not a Long, Boolean or Double, including null, is typed as string.
        String type = JSON_TYPE_STRING;
        if (value instanceof Long) {
            type = JSON_TYPE_INTEGER;
        } else if (value instanceof Boolean) {
            type = JSON_TYPE_BOOLEAN;
        } else if (value instanceof Double) {
            type = JSON_TYPE_NUMBER;
        }

        // String overrides an existing entry, and number overrides integer. When a path sees
        // integer 1 first and then number 2.5, it becomes number; other mixes keep the first type
        // seen.
        String existingType = allIndexesAndType.get(path);
        if (existingType == null) {
            allIndexesAndType.put(path, type);
        } else {
            // pick the less specific type
            if (existingType.equals(JSON_TYPE_STRING) || type.equals(JSON_TYPE_STRING)) {
                allIndexesAndType.put(path, JSON_TYPE_STRING);
            } else if (existingType.equals(JSON_TYPE_INTEGER) && type.equals(JSON_TYPE_NUMBER)) {
                allIndexesAndType.put(path, JSON_TYPE_NUMBER);
            }
        }
    }

    private boolean isArray(Object value) {
        return value instanceof JSONArray;
    }

    private boolean isDict(Object value) {
        return value instanceof JSONObject;
    }
}
