/*
 * Reads table records from an XML asset into lists of ATableObject keyed by table name.
 * readDataFromXml walks the document with a pull parser: each table element picks a definition
 * from the supplied map by its tablename attribute, and each record element after it goes to
 * parseRecord. parseRecord turns the record's attributes into typed constructor arguments through
 * transferClassType and transferFieldValue, then builds the object by class name through
 * generateObjectFromXml. A table's list is stored in the result map only at its closing tag, and
 * only if it holds at least one object.
 */
package com.huawei.ids.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hiai.pdk.utils.HiAILog;

import galnorix.hiaia.galnorix.hiaih.d;
import galnorix.hiaia.galnorix.hiaih.f;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 表数据xml的读取解析器
 */
public class TableDataReader {
    /**
     * TAG
     */
    private static final String TAG = "ModelDataReader";
    /**
     * XML_TABLE
     */
    private static final String XML_TABLE = "table";
    /**
     * XML_RECORD
     */
    private static final String XML_RECORD = "record";
    /**
     * TABLE_NAME
     */
    private static final String TABLE_NAME = "tablename";
    /**
     * Used only to open the data file from the application's assets.
     */
    private final Context context;

    /**
     * TableDataReader
     *
     * @param context context
     */
    public TableDataReader(Context context) {
        this.context = context;
    }

    /**
     * Finds the declared constructor whose parameter types match paramsType exactly, so a record
     * class needs a constructor taking these boxed types in definition order; any reflection
     * failure listed below is logged and gives null.
     */
    private Object generateObjectFromXml(String className, Class[] paramsType, Object[] params) {
        try {
            Class<?> classType = Class.forName(className);
            Constructor<?> constructor = classType.getDeclaredConstructor(paramsType);
            return constructor.newInstance(params);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InstantiationException | InvocationTargetException exception) {
            HiAILog.e(TAG, "Failed to construct the class.");
            return null;
        }
    }

    /**
     * Appends at most one object to tableObjects; nothing is added when the definition is null,
     * its f() list is null or empty, or construction returns null or a non-ATableObject.
     */
    private void parseRecord(f tableXmlDefinition, XmlPullParser xmlPullParser,
                             List tableObjects, String className) {
        if (tableXmlDefinition == null) {
            return;
        }
        List<d> params = tableXmlDefinition.f();
        if (params == null || params.isEmpty()) {
            return;
        }
        Class[] paramsType = new Class[params.size()];
        Object[] paramsObj = new Object[params.size()];
        // Index i fills both arrays in the same order, so each argument lines up with its
        // parameter type; an absent attribute named by c() falls back to a().
        for (int i = 0, size = params.size(); i < size; i++) {
            String fieldValue = xmlPullParser.getAttributeValue(null, params.get(i).c());
            if (fieldValue == null) {
                fieldValue = params.get(i).a();
            }
            paramsType[i] = transferClassType(params.get(i).e());
            paramsObj[i] = transferFieldValue(fieldValue, params.get(i).e(), params.get(i).f());
        }
        Object tableObject = generateObjectFromXml(className, paramsType, paramsObj);
        HiAILog.d(TAG, "Finish one record parse.");
        if (!(tableObject instanceof ATableObject)) {
            return;
        }
        tableObjects.add((ATableObject) tableObject);
    }

    /**
     * The parser runs only on a non-null string, so a missing value becomes defaultValue instead
     * of a parse call on null.
     */
    private <T> Object string2Object(String str, T defaultValue, Function<String, T> func) {
        return (str != null) ? func.apply(str) : defaultValue;
    }

    /**
     * Codes 3 and 7 both map to String; any code outside 1 to 7 gives null.
     */
    private Class transferClassType(int fieldType) {
        switch (fieldType) {
            case 1:
                return Integer.class;
            case 2:
                return Long.class;
            case 3:
            case 7:
                return String.class;
            case 4:
                return Boolean.class;
            case 5:
                return Float.class;
            case 6:
                return Double.class;
            default:
                return null;
        }
    }

    /**
     * Null is kept only when the field allows it; otherwise it becomes the type's default, e.g.
     * code 1 with no attribute and no fallback gives 0, code 4 gives false, code 3 gives the text
     * "default".
     */
    private Object transferFieldValue(String fieldValue, int fieldType, boolean isFieldAllowedNull) {
        if (fieldValue == null && isFieldAllowedNull) {
            return null;
        }

        switch (fieldType) {
            case 1:
                return string2Object(fieldValue, 0, Integer::parseInt);
            case 2:
                return string2Object(fieldValue, 0L, Long::parseLong);
            case 3:
            case 7:
            // Unknown type codes share the String branch, so they return the raw text.
            default:
                if (fieldValue == null) {
                    fieldValue = "default";
                }
                return fieldValue;
            case 4:
                return string2Object(fieldValue, false, Boolean::parseBoolean);
            case 5:
                return string2Object(fieldValue, 0.0f, Float::parseFloat);
            case 6:
                return string2Object(fieldValue, 0.0d, Double::parseDouble);
        }
    }

    /**
     * Read Data from xml
     *
     * @param tableDefMap table def map
     * @param dataFilePath data file path
     * @return Data from xml
     */
    public Map<String, List<ATableObject>> readDataFromXml(Map<String, f> tableDefMap,
                                                           String dataFilePath) {
        // Callers always get a non-null map, here an empty immutable one.
        if (TextUtils.isEmpty(dataFilePath) || tableDefMap == null || tableDefMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, List<ATableObject>> tableObjectMap = new HashMap<>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        String tableName = null;
        f tableXmlDefinition = null;
        // Starts non-null so the END_TAG check never reads a null list, even for a closing table
        // tag seen before any opening one.
        List<ATableObject> tableObjects = new ArrayList<>();

        // The stream is closed on every path; on a parse or I/O error the tables completed before
        // it are still returned.
        try (InputStream inputStream = context.getAssets().open(dataFilePath)) {
            xmlPullParser.setInput(inputStream, StandardCharsets.UTF_8.name());
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A table with no matching definition leaves tableXmlDefinition null, so
                        // its records fall to the logging branch and are skipped.
                        if (XML_TABLE.equals(xmlPullParser.getName())) {
                            tableName = xmlPullParser.getAttributeValue(null, TABLE_NAME);
                            tableXmlDefinition = tableDefMap.get(tableName);
                            // each table gets its own list, since the previous one may be stored in the map
                            tableObjects = new ArrayList<>();
                        } else if (XML_RECORD.equals(xmlPullParser.getName())
                                && tableXmlDefinition != null) {
                            // The definition's g() value is passed as the class name to construct.
                            parseRecord(tableXmlDefinition, xmlPullParser,
                                    tableObjects, tableXmlDefinition.g());
                        } else {
                            // Reached by the root element, unknown tags, and records under a table
                            // without a definition.
                            HiAILog.e(TAG, "not parser type.");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Because storing happens here, an empty table is left out, and a repeated
                        // tablename replaces the earlier list.
                        if (XML_TABLE.equals(xmlPullParser.getName()) && !tableObjects.isEmpty()) {
                            tableObjectMap.put(tableName, tableObjects);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException exception) {
            HiAILog.e(TAG, "Failed to parse xml.");
        }
        return tableObjectMap;
    }
}
