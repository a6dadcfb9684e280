/*
 * Converts an XML string into a JSON string by walking the dom4j tree from the root element and
 * filling a fastjson object. Attributes become keys prefixed with '@', leaf elements become
 * name-to-text entries, and elements with children become nested objects, with repeated names
 * merged into arrays. The root's own name becomes a key only when the root is itself a leaf, and a
 * parse failure yields an empty string.
 */
package com.chinamobile.cmccwifi.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 字符串工具类
 */
public class XmlToJsonUtils {

	public static String xmlToJson(String xml) {
		try {
			Document document = DocumentHelper.parseText(xml);
			JSONObject json = new JSONObject();
			Element rootElement = document.getRootElement();
			fillJsonObject(rootElement, json);
			return json.toString();
			
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// Reached only when parsing throws a DocumentException.
		return "";
	}

    /**
     * 将xml数据转换为jsonObject对象
     */
	public static void fillJsonObject(Element rootElt, JSONObject jsonObj) {
        /**
         * 若根标签有属性值，就添加到结果集中
		 */
        for (Iterator<Attribute> iater = rootElt.attributes().iterator(); iater
				.hasNext();) {
            Attribute attr = iater.next();
            // Attributes whose value is null, whitespace only or the text "null" are left out.
            if (!isBlankValue(attr.getValue())) {
                jsonObj.put('@' + attr.getName(), attr.getValue());
            }
		}

        /**
         * 子标签集
		 */
        List<Element> elementList = rootElt.elements();

        /**
         * 子标签集为空和text值不为空则以name为键，text值为数据输出
		 */
        if (elementList.isEmpty() && !isBlankValue(rootElt.getText())) {
            // A leaf root is keyed by its own name, so <a>1</a> gives {"a":"1"}.
            jsonObj.put(rootElt.getName(), rootElt.getText());
        }

        /**
         * 子标签非空，循环当前节点下所有子节点
		 */
        for (Iterator<Element> iaterator = elementList.iterator(); iaterator
				.hasNext();) {

            Element element = iaterator.next();

            /**
             * 若自标签集非空，就递归以当前子节点为父节点
			 */
            if (!element.elements().isEmpty()) {
				// A child with children of its own is converted into a separate object first and
				// attached afterwards.
				JSONObject json = new JSONObject();

                fillJsonObject(element, json);

                /**
                 * 同名节点已存在时合并为数组
				 */
                Object arrry = jsonObj.get(element.getName());
                // The second occurrence of a name turns the stored object into a two-element array
                // and later ones append, so two <item><x>1</x></item> and <item><x>2</x></item>
                // siblings give {"item":[{"x":"1"},{"x":"2"}]}.
                if (arrry != null) {
                    JSONArray array = null;

                    if (arrry instanceof JSONObject) {
                        JSONObject obj = (JSONObject) arrry;

                        jsonObj.remove(element.getName());

                        array = new JSONArray();

                        array.add(obj);
                        array.add(json);

					}
                    if (arrry instanceof JSONArray) {
                        array = (JSONArray) arrry;

                        array.add(json);
					}

                    jsonObj.put(element.getName(), array);
				} else {
                    // A first occurrence whose object came out empty is not stored, so that
                    // element is missing from the output.
                    if (!json.isEmpty()) {
                        jsonObj.put(element.getName(), json);
                    }
				}
            } else {
                // A leaf child's attributes go into the parent object next to the leaf's text, not
                // into an object of their own.
                for (Iterator<Attribute> iater = element.attributes()
						.iterator(); iater.hasNext();) {
                    Attribute attr = iater.next();

                    if (!isBlankValue(attr.getValue())) {
                        jsonObj.put('@' + attr.getName(), attr.getValue());
                    }
				}

                /**
                 * 子标签集为空和text值不为空则以name为键，text值为数据输出
				 */
                if (!element.getText().isEmpty()) {
                    // Repeated leaf names gather in an array in document order, so
                    // <v>1</v><v>2</v> gives {"v":["1","2"]}; only empty text is skipped here, so
                    // text made only of whitespace is kept.
                    Object old = jsonObj.get(element.getName());
                    if (old instanceof JSONArray) {
                        ((JSONArray) old).add(element.getText());
                    } else if (old != null) {
                        JSONArray array = new JSONArray();
                        array.add(old);
                        array.add(element.getText());
                        jsonObj.put(element.getName(), array);
                    } else {
                        jsonObj.put(element.getName(), element.getText());
                    }
				}
			}
		}
	}

    /**
     * 判断字符传内容是否为空
     */
    public static boolean isBlankValue(String strings) {
        // Besides null and whitespace-only strings, the literal text "null" also counts as blank.
        return strings == null || strings.trim().isEmpty()
                || "null".equals(strings);
    }
}
