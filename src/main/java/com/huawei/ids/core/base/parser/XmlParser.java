/*
 * Reads an XML resource from the class path and turns it into a ParsedResult tree that mirrors the
 * element nesting. The caller passes one Parsable class per depth: the root becomes an instance of
 * the first class, its children instances of the second, and so on. Each element's attributes are
 * copied by reflection into fields of the same name, then isValid is checked. Any failure ends the
 * whole parse with IdsException.
 */
package com.huawei.ids.core.base.parser;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlParser {
    private static final String TAG = "XmlParser";

    /**
     * Needs an accessible no-argument constructor; without one, parsing fails with PARAM_INVALID.
     */
    private static <T extends Parsable> T constructParsable(Class<T> tCls) {
        try {
            return tCls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.error(TAG, "new instance exception");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "new instance exception");
        }
    }

    /**
     * Works depth-first with one class per nesting level. With clsList [A, B], the document
     * <a><b/><b/></a> yields an A with two B children, while a third level would make
     * clsList.get(2) throw IndexOutOfBoundsException.
     */
    private static <T extends Parsable> ParsedResult getNodes(Element node,
        final int level, List<Class<? extends T>> clsList) {
        ParsedResult parsedResult = new ParsedResult(null, new ArrayList<>());
        T result = parseNode(node, clsList.get(level));
        parsedResult.setValue(result);

        List<Element> nodes = node.elements();
        for (Object subNode : nodes) {
            if (!(subNode instanceof Element)) {
                Assert.isTrue(false, "element type invalid");
            }
            parsedResult.getNextLayer().add(getNodes((Element)subNode, level + 1, clsList));
        }

        return parsedResult;
    }

    private static SAXReader initSaxReader() {
        // The reader does not validate, and turning off both external entity features keeps
        // external entities from being expanded.
        SAXReader saxReader = new SAXReader(false);
        try {
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            Logger.error(TAG, "saxReader setFeature failed");
            throw new IdsException(IdsStatusCode.XML_PARSE_EXCEPTION, "saxReader setFeature failed");
        }
        return saxReader;
    }

    private static <T extends Parsable> T parseNode(Element node, Class<T> tCls) {
        T eachObject = constructParsable(tCls);
        List<Attribute> atrList = node.attributes();
        // each attribute is written into the declared field of the same name
        for (Object eachAttribute : atrList) {
            if (!(eachAttribute instanceof Attribute)) {
                Assert.isTrue(false, "attribute type invalid");
            }
            Attribute atr = (Attribute)eachAttribute;
            // getDeclaredField sees only fields declared on tCls itself, not inherited ones, and
            // the field must accept a String: attribute name="x" stores "x" in field name. An
            // attribute with no matching field aborts the parse.
            String fieldName = atr.getQualifiedName();
            try {
                Field field = tCls.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(eachObject, atr.getText());
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.error(TAG, "set %s value failed", fieldName);
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "set %s value failed", fieldName);
            }
        }
        if (!eachObject.isValid()) {
            Logger.error(TAG, "node value invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "node value invalid");
        }
        return eachObject;
    }

    public static <T extends Parsable> ParsedResult parserXml(String xmlFileName,
        List<Class<? extends T>> clsList) throws IdsException {
        if (StringUtils.isBlank(xmlFileName) || clsList == null || clsList.isEmpty()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "input param is invalid");
        }
        ClassLoader classLoader = XmlParser.class.getClassLoader();
        // The name is resolved by XmlParser's class loader, so it is a class-path resource path,
        // not a file-system path.
        InputStream inputStream = classLoader.getResourceAsStream(xmlFileName);
        SAXReader saxReader = initSaxReader();
        try {
            Element root = saxReader.read(inputStream).getRootElement();
            final int startLevel = 0;
            return getNodes(root, startLevel, clsList);
        } catch (DocumentException e) {
            // Malformed XML is reported as XML_PARSE_EXCEPTION, while reflection and validation
            // failures from the tree walk surface as PARAM_INVALID.
            throw new IdsException(IdsStatusCode.XML_PARSE_EXCEPTION, "parseXml exception");
        }
    }
}
