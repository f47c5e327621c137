package com.quarinor.widgets.card;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * SAX handler for the card mapping: every {@code <card type="..." classname="..."/>} element maps
 * a card type to the BaseCardView class that shows it. A later element with the same type wins.
 */
public class XmlParserHandler extends DefaultHandler {

    private Map<String, String> mCardMapping = new HashMap<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("card".equals(qName)) {
            String type = attributes.getValue("type");
            String className = attributes.getValue("classname");
            if (type != null && className != null) {
                mCardMapping.put(type, className);
            }
        }
    }

    public Map<String, String> getCardMapping() {
        return mCardMapping;
    }
}
