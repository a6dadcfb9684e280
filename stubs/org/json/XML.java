// Small working replacement, written for this project, for org.json.XML (the XML part of the json.org
// library, which Android's org.json lacks). toJSONObject parses the text with the platform's DOM parser
// (no DTDs, no external entities) and turns it into a JSONObject: each element is a key; an element with
// neither attributes nor child elements has its trimmed text as a string value; otherwise it is an object
// of its attributes, its child elements (repeated names become an array) and its non-blank text under
// "content".
package org.json;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        if (string == null) {
            throw new JSONException("no XML text");
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {
                // the parser of this platform has no such switch
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new InputSource(new StringReader(string)));
        } catch (Exception e) {
            throw new JSONException("not well-formed XML: " + e.getMessage());
        }
        JSONObject result = new JSONObject();
        Element root = document.getDocumentElement();
        if (root != null) {
            result.accumulate(root.getTagName(), valueOf(root));
        }
        return result;
    }

    private static Object valueOf(Element element) throws JSONException {
        NamedNodeMap attributes = element.getAttributes();
        NodeList children = element.getChildNodes();
        boolean hasElements = false;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                hasElements = true;
            } else if (child.getNodeType() == Node.TEXT_NODE
                    || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        String content = text.toString().trim();
        if (!hasElements && (attributes == null || attributes.getLength() == 0)) {
            // Values stay strings here, while org.json turns numeric and true/false text into
            // numbers and booleans.
            return content;
        }
        JSONObject object = new JSONObject();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                object.accumulate(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) child;
                object.accumulate(childElement.getTagName(), valueOf(childElement));
            }
        }
        if (content.length() > 0) {
            object.accumulate("content", content);
        }
        return object;
    }
}
