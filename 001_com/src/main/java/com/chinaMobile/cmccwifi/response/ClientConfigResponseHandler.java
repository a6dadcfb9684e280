/*
 * Extends the base SAX handler to gather each config element's name, value and updateTime into a
 * ClientConfigModule list returned by getConfigs. A new module is made when config opens and added
 * to the list when it closes.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.ClientConfigModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientConfigResponseHandler extends BaseResponseHandler {

    private List<ClientConfigModule> configs = new ArrayList<ClientConfigModule>();
    /**
     * Starts as a spare module, so name or value tags seen before any config have a target; they
     * are written into a module that is not in the list.
     */
    private ClientConfigModule config = new ClientConfigModule();

    public List<ClientConfigModule> getConfigs() {
        return configs;
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if ("config".equals(localName)) {
            configs.add(config);
        } else if ("name".equals(localName)) {
            // After a config closes, config still points at it, so a stray name, value or
            // updateTime outside any config overwrites that last entry.
            config.setName(m_CurrentText);
        } else if ("value".equals(localName)) {
            config.setValue(m_CurrentText);
        } else if ("updateTime".equals(localName)) {
            config.setUpdateTime(m_CurrentText);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("config".equals(m_CurrentElement)) {
            config = new ClientConfigModule();
        }
    }

}
