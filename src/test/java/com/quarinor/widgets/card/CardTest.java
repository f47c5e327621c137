/*
 * Tests that the card adapter builds the card view class mapped to each item's type and fills it
 * with that item's JSON string. setUp makes the mapping XML visible as an app asset and loads it
 * into the XmlParser singleton. It then gives a new adapter three items: two of type text and one
 * of type other. One test lays out a RecyclerView to check the created classes and their contents;
 * the other checks view type ids directly.
 */
package com.quarinor.widgets.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private static final String MAPPING = "widgets_card_mapping.xml";

    /**
     * A minimal card that adds one TextView as its content and shows the raw JSON it receives, so
     * the test can read back what the adapter passed in.
     */
    public static class TextCard extends BaseCardView {
        final TextView text;

        public TextCard(Context context) {
            super(context);
            text = new TextView(context);
            addContent(text);
        }

        @Override
        public void fillContent(String json) {
            text.setText(json);
        }
    }

    /**
     * Adds no behaviour; it exists only so the class created for the other type can be told apart
     * from TextCard.
     */
    public static class OtherCard extends TextCard {
        public OtherCard(Context context) {
            super(context);
        }
    }

    private Activity activity;
    private CardAdapter adapter;

    // the mapping is test data: it is handed to the app's AssetManager as an extra asset path
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File zip = File.createTempFile("cards", ".zip");
        zip.deleteOnExit();
        // If the resource is missing, getResourceAsStream gives null and the first read throws, so
        // setUp fails for both tests.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream in = getClass().getResourceAsStream("/assets/" + MAPPING)) {
            out.putNextEntry(new ZipEntry("assets/" + MAPPING));
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // addAssetPath is invoked by reflection on the activity's AssetManager, so the zip's
        // assets folder joins the app's assets before XmlParser reads the mapping by name.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getAssets(), zip.getPath());
        // Loads the mapping into the shared singleton before the adapter exists or creates any
        // card view.
        XmlParser.getInstance().loadDataFromXml(activity, MAPPING);
        adapter = new CardAdapter(activity);
        adapter.getData().addAll(Arrays.asList(new CardData("text", "{\"a\":1}"),
                new CardData("other", "{\"b\":2}"), new CardData("text", "{\"c\":3}")));
    }

    @Test
    public void adapterCreatesMappedCardsFilledWithTheirJson() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // A 480 by 800 layout is measured and laid out by hand, and the test then expects all
        // three items bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        assertEquals(TextCard.class, list.getChildAt(0).getClass());
        assertEquals(OtherCard.class, list.getChildAt(1).getClass());
        assertEquals("{\"a\":1}", ((TextCard) list.getChildAt(0)).text.getText().toString());
        assertEquals("{\"b\":2}", ((TextCard) list.getChildAt(1)).text.getText().toString());
        assertEquals("{\"c\":3}", ((TextCard) list.getChildAt(2)).text.getText().toString());
    }

    @Test
    public void viewTypeFollowsCardType() {
        // View types are expected to be the hash of the card type string, so both text items share
        // one type; positions outside the three items give 0.
        assertEquals("text".hashCode(), adapter.getItemViewType(0));
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(3));
        assertEquals(0, adapter.getItemViewType(-1));
    }
}
