package com.chinamobile.cmccwifi.business;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Test host: the JVM's SAX parser as Android's default one behaves (namespace processing on,
 * so handlers see localName). Every test and the start get it through the system property
 * javax.xml.parsers.SAXParserFactory that surefire's configuration in pom.xml sets.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
    /**
     * newDefaultInstance ignores the system property. newInstance would look the property up,
     * return this class again and recurse.
     */
    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        // Set once, so every parser made here is namespace aware. Without it, handlers reading
        // localName get empty names.
        jdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, org.xml.sax.SAXException {
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException,
            SAXNotRecognizedException, SAXNotSupportedException {
        // Features go to the delegate so they apply to the parsers it creates.
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException,
            SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
