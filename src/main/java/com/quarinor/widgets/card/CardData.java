package com.quarinor.widgets.card;

/**
 * One card of the list: its type, and the JSON its card view is filled with. The card class comes
 * from the type through the XmlParser mapping, so load the mapping before the adapter asks.
 */
public class CardData {

    private String mType;

    private String mJson;

    public CardData(String type, String json) {
        mType = type;
        mJson = json;
    }

    public String getType() {
        return mType;
    }

    public String getClassname() {
        return CardProducer.getCardNameByType(mType);
    }

    public String getJson() {
        return mJson;
    }
}
