/*
 * Reads two XML files through XmlParser and turns their layered results into maps keyed by table
 * name. The data file is walked from the root to its tables and then to their records, and the
 * records are grouped by their own table-name attribute. The entity file is walked from the root
 * to table entities and then to fields, and each field is placed in the entity's increment,
 * unique, primary or plain field slot. Both public methods reparse the file on every call and
 * return a new HashMap.
 */
package com.huawei.ids.core.data.parser;

import com.huawei.ids.core.base.parser.Parsable;
import com.huawei.ids.core.base.parser.ParsedResult;
import com.huawei.ids.core.base.parser.XmlParser;
import com.huawei.ids.core.data.parser.bean.FieldEntity;
import com.huawei.ids.core.data.parser.bean.IdsMapping;
import com.huawei.ids.core.data.parser.bean.Record;
import com.huawei.ids.core.data.parser.bean.Table;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * parser of table entity file and table data file
 *
 */
public class TableParser {
    /**
     * These are relative paths joined with the platform separator, so on Unix-like systems the
     * first becomes ids/data/table-data.xml.
     */
    private static final String TABLE_DATA_XML_PATH = String.join(File.separator, "ids", "data", "table-data.xml");
    private static final String TABLE_ENTITY_XML_PATH = String.join(File.separator, "ids", "table", "table-entity.xml");
    private static final String TAG = "TableParser";

    private TableParser() {
    }

    /**
     * Places one parsed field in the entity by its key type. A blank or unknown type becomes a
     * plain field. Only one increment key is allowed, and a second one throws PARAM_INVALID, while
     * unique and primary keys may repeat.
     */
    private static void addEntityFields(TableEntity entity, ParsedResult parsed) {
        Assert.isTrue(parsed.getValue() instanceof FieldEntity, "should be FieldEntity");

        FieldEntity fieldEntity = (FieldEntity) parsed.getValue();
        if (StringUtils.isBlank(fieldEntity.getKeyType())) {
            entity.getFieldEntities().add(fieldEntity);
            return;
        }

        // String cases are case-sensitive, so a value such as "Primary" falls to the default
        // branch and is stored as a plain field.
        switch (fieldEntity.getKeyType()) {
            case FieldEntity.KEY_TYPE_INCREMENT: {
                if (entity.getIncrementKeyEntity() != null) {
                    Logger.error(TAG, "multi-increment key error");
                    throw new IdsException(IdsStatusCode.PARAM_INVALID, "multi-increment key error");
                }
                entity.setIncrementKeyEntity(fieldEntity);
                break;
            }
            case FieldEntity.KEY_TYPE_UNIQUE: {
                entity.getUniqueFieldEntities().add(fieldEntity);
                break;
            }
            case FieldEntity.KEY_TYPE_PRIMARY: {
                entity.getPrimaryFieldEntities().add(fieldEntity);
                break;
            }
            default: {
                entity.getFieldEntities().add(fieldEntity);
            }
        }
    }

    private static ParsedResult parseTableData() throws IdsException {
        List<Class<? extends Parsable>> parsableClazz =
            Arrays.asList(IdsMapping.class, Table.class, Record.class);
        return XmlParser.parserXml(TABLE_DATA_XML_PATH, parsableClazz);
    }

    public static Map<String, List<Record>> parseTableDataMap() throws IdsException {
        ParsedResult parsed = parseTableData();

        // The top layer holds one result per table element, and the records sit one layer below
        // it.
        List<ParsedResult> tableParseResults = parsed.getNextLayer();
        Map<String, List<Record>> tableDataMap = new HashMap<>();

        for (ParsedResult result : tableParseResults) {
            List<ParsedResult> recordList = result.getNextLayer();
            for (ParsedResult record : recordList) {
                Assert.isTrue(record.getValue() instanceof Record, "should be Record");
                Record recordBean = (Record) record.getValue();
                // Grouping uses the record's tableName attribute rather than the table element it
                // sits under.
                if (!tableDataMap.containsKey(recordBean.getTableName())) {
                    tableDataMap.put(recordBean.getTableName(), new ArrayList<>());
                }
                tableDataMap.get(recordBean.getTableName()).add(recordBean);
            }
        }
        return tableDataMap;
    }

    private static ParsedResult parseTableEntity() throws IdsException {
        List<Class<? extends Parsable>> parsableClazz =
            Arrays.asList(IdsMapping.class, TableEntity.class, FieldEntity.class);
        return XmlParser.parserXml(TABLE_ENTITY_XML_PATH, parsableClazz);
    }

    public static Map<String, TableEntity> parseTableEntityMap() throws IdsException {
        ParsedResult parsed = parseTableEntity();

        List<ParsedResult> tableEntities = parsed.getNextLayer();
        Map<String, TableEntity> tableEntityMap = new HashMap<>();

        for (ParsedResult parsedData : tableEntities) {
            Assert.isTrue(parsedData.getValue() instanceof TableEntity, "should be TableEntity");
            TableEntity entity = (TableEntity) parsedData.getValue();
            // The layer under each entity holds its fields in parsed order, and that order becomes
            // the order of the entity's field lists.
            List<ParsedResult> fieldList = parsedData.getNextLayer();
            for (ParsedResult fieldParsedResult : fieldList) {
                TableParser.addEntityFields(entity, fieldParsedResult);
            }
            // Entities with the same table name replace each other, so the later one in the parsed
            // list is kept.
            tableEntityMap.put(entity.getTableName(), entity);
        }
        return tableEntityMap;
    }
}
