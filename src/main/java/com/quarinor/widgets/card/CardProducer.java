/*
 * Turns card type strings into card views. getCardNameByType reads the type → class-name map that
 * XmlParser loaded from assets. getCard builds a card by reflection through a public constructor
 * that takes only a Context. The lazily created instance also holds a list of CardData that other
 * code can read or replace.
 */
package com.quarinor.widgets.card;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 *  Card生成器
 */

public class CardProducer {

    private List<CardData> mCardList = new ArrayList<>();

    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static CardProducer mInstance = null;

    public static CardProducer getInstance() {

        if (mInstance == null) {
            mInstance = new CardProducer();
        }

        return mInstance;
    }

    public static String getCardNameByType(String type) {

        XmlParser xmlParser = XmlParser.getInstance();
        Map<String, String> map = xmlParser.getCardMapping();
        // Returns "" when the type is absent, including when XmlParser.loadDataFromXml has not run
        // and the map is still empty.
        String cardName = "";

        if (map.containsKey(type)) {
            cardName = map.get(type);
        }

        return cardName;
    }

    /*
     *  通过反射生成Card视图的实例
     */
    public static BaseCardView getCard(Context context, String cardClassName) {
        try {
            // Needs a fully qualified class name and a public (Context) constructor. Every failure
            // returns null, including a null name (Class.forName throws NullPointerException) and
            // a class that is not a BaseCardView (ClassCastException, caught by the last clause).
            Class<?> cls = Class.forName(cardClassName);
            Constructor<?> constructor = cls.getConstructor(Context.class);
            return (BaseCardView) constructor.newInstance(context);
        } catch (IllegalAccessException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public List<CardData> getCardList() {
        return mCardList;
    }

    public void setCardList(List<CardData> cardList) {
        // Stores the given list itself, so later changes made by the caller show through
        // getCardList().
        mCardList = cardList;
    }
}
