/*
 * Parses an asset XML file with SAX into a map from card type to card class name, kept in a lazily
 * created shared instance. CardProducer.getCardNameByType reads this map, so loadDataFromXml must
 * run first or every lookup sees an empty map. Any parsing failure is swallowed and leaves the
 * previous map in place.
 */
package com.quarinor.widgets.card;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Xml解析导航卡片类型与映射的卡片类的SAX解析类
 */

public class XmlParser {

    private static XmlParser mInstance = null;

    public static XmlParser getInstance() {

        if (mInstance == null) {
            mInstance = new XmlParser();
        }

        return mInstance;
    }

    /**
     * Starts empty and is replaced as a whole only after a successful parse.
     */
    Map<String, String> mCardMapping;

    public XmlParser() {
        mCardMapping = new HashMap<>();
    }

    public void loadDataFromXml(Context context, String cardMapping) {
        AssetManager asset = context.getAssets();
        InputStream input = null;
        try {
            // The path is relative to the assets root.
            input = asset.open(cardMapping);
            // 创建一个SAX解析工厂类并获取解析器
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();

            XmlParserHandler handler = new XmlParserHandler();
            //将解析结果压给handler
            parser.parse(input, handler);

            // Reached only when parsing completes, so a failed parse keeps the earlier mapping.
            mCardMapping = handler.getCardMapping();

        } catch (Exception e) {

        } finally {
            // The stream is closed whether or not parsing succeeded, and errors from closing it
            // are ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Map<String, String> getCardMapping() {
        return mCardMapping;
    }

}
