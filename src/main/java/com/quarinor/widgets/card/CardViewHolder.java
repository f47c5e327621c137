package com.quarinor.widgets.card;

import android.util.Log;

import com.quarinor.widgets.RefreshRecyclerView.adapter.BaseViewHolder;

/**
 * Binds one CardData to one BaseCardView. After the base holder records the data, its JSON string
 * is passed to the card's fillContent.
 */
public class CardViewHolder extends BaseViewHolder<CardData> {

    private BaseCardView mCardView;

    private static final String TAG = "CardViewHolder";

    public CardViewHolder(BaseCardView itemView) {
        super(itemView);

        // Keeps a typed reference so binding can call fillContent without casting.
        mCardView = itemView;

        Log.d(TAG, "CardViewHolder()");

    }

    @Override
    public void setData(CardData cardData) {
        super.setData(cardData);

        // Runs after super.setData, so the base holder has already stored the data when the card
        // fills itself.
        mCardView.fillContent(cardData.getJson());
        Log.d(TAG, "setData()");
    }

}
