/*
 * Turns XML replies from the server into response beans with a DOM parser. Both methods parse the
 * string into a Document, require the document element to be named root, and copy the text of
 * matching direct children into a new bean. The login parser recognizes ten tag names, and the
 * unite parser recognizes only resultCode and resultDesc. The tag names are static package-visible
 * fields shared by both parsers.
 */
package com.chinamobile.cmccwifi.utils;

import com.chinamobile.cmccwifi.bean.LoginResponseBean;
import com.chinamobile.cmccwifi.bean.UniteResponseBean;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResponseXmlParser {

    /**
     * These names are not final; reassigning one changes what both parsers match.
     */
    static String rootTag = "root";
    static String resultCodeTag = "resultCode";
    static String resultDescTag = "resultDesc";

    // for login
    static String curTimePkgCodeTag = "curTimePkgCode";
    static String curFlowPkgCodeTag = "curFlowPkgCode";
    static String curAddFlowPkgTimesTag = "curAddFlowPkgTimes";
    static String usagePkgCodeTag = "usagePkgCode";
    static String usagePkgNameTag = "usagePkgName";
    static String usagePkgDescTag = "usagePkgDesc";
    static String keyTag = "key";
    static String curPhoneNumTag = "curPhoneNum";

    /**
     * Returns a bean even when the root has another name or no child matches; in that case its
     * fields stay unset. Returns null only when parser configuration, SAX or IO fails, for example
     * on malformed XML. A null fromServer makes StringReader throw a NullPointerException, which
     * is not caught here.
     */
    public static LoginResponseBean parseLoginResponse(String fromServer) {
        try {
            LoginResponseBean bean = new LoginResponseBean();

            StringReader sr = new StringReader(fromServer);
            InputSource input = new InputSource(sr);
            // 从InputSource中创建 
            DocumentBuilder db = DocumentBuilderFactory
                    .newInstance()
                    .newDocumentBuilder();
            // Whitespace between elements becomes text nodes named "#text" among root's children,
            // so the name checks below never match them.
            Document doc = db.parse(input);
            Element root = doc.getDocumentElement();

            if (root.getNodeName().equals(rootTag)) {
                // Only direct children of root are examined. getTextContent returns the
                // concatenated text of a child's whole subtree, so nested markup inside a tag is
                // flattened into one string.
                NodeList infos = root.getChildNodes();
                for (int j = 0; j < infos.getLength(); j++) {
                    // Names are compared exactly and case-sensitively. If a tag appears twice, the
                    // later child's text overwrites the earlier one.
                    if (infos.item(j).getNodeName().equals(resultCodeTag)) {
                        bean.setResultCode(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(resultDescTag)) {
                        bean.setResultDesc(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(curTimePkgCodeTag)) {
                        bean.setCurTimePkgCode(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(curFlowPkgCodeTag)) {
                        bean.setCurFlowPkgCode(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(curAddFlowPkgTimesTag)) {
                        bean.setCurAddFlowPkgTimes(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(usagePkgCodeTag)) {
                        bean.setUsagePkgCode(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(usagePkgNameTag)) {
                        bean.setUsagePkgName(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(usagePkgDescTag)) {
                        bean.setUsagePkgDesc(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(keyTag)) {
                        bean.setKey(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(curPhoneNumTag)) {
                        bean.setCurPhoneNum(infos.item(j).getTextContent());
                    }
                }
            }
            return bean;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same parsing and null rules as parseLoginResponse but keeps only the result code
     * and description; every other child is ignored.
     */
    public static UniteResponseBean parseUniteResponse(String fromServer) {
        try {
            UniteResponseBean bean = new UniteResponseBean();

            StringReader sr = new StringReader(fromServer);
            InputSource input = new InputSource(sr);
            // 从InputSource中创建 
            DocumentBuilder db = DocumentBuilderFactory
                    .newInstance()
                    .newDocumentBuilder();
            Document doc = db.parse(input);
            Element root = doc.getDocumentElement();

            if (root.getNodeName().equals(rootTag)) {
                NodeList infos = root.getChildNodes();
                for (int j = 0; j < infos.getLength(); j++) {
                    if (infos.item(j).getNodeName().equals(resultCodeTag)) {
                        bean.setResultCode(infos.item(j).getTextContent());
                    }
                    if (infos.item(j).getNodeName().equals(resultDescTag)) {
                        bean.setResultDesc(infos.item(j).getTextContent());
                    }
                }
            }
            return bean;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
