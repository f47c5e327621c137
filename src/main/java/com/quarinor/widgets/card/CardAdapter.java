package com.quarinor.widgets.card;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.quarinor.widgets.RefreshRecyclerView.adapter.BaseViewHolder;
import com.quarinor.widgets.RefreshRecyclerView.adapter.RecyclerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives a recycler list of CardData, where each item's type string selects a card class.
 * getBaseViewType hashes the type into a view type and records view type → class name.
 * onCreateBaseViewHolder then looks up that name, builds the card by reflection through
 * CardProducer and wraps it in a CardViewHolder. This depends on the recycler asking for an item's
 * view type before creating a holder for it.
 */
public class CardAdapter extends RecyclerAdapter<CardData> {

    // 记录类型和卡片类名的映射关系
    private Map<Integer, String> mCardTypeMap = new HashMap<>();
    private onChangeBalanceDataListCard mOnChangeBalanceDataListCard = null;

    public CardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getBaseViewType(int position) {

        int itemCount = super.getData().size();

        // Out-of-range positions return 0 and record no mapping.
        if (position < 0 || position >= itemCount) {
            return 0;
        }

        CardData cardData = super.getData().get(position);
        // The view type is the String hash, so items sharing a type string share a view type. Each
        // call overwrites the map entry with the current item's class name.
        int viewType = cardData.getType().hashCode();
        String className = cardData.getClassname();
        mCardTypeMap.put(viewType, className);
        return viewType;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {

        // Null when getBaseViewType never recorded this view type, for example 0 from an
        // out-of-range position.
        String className = mCardTypeMap.get(viewType);
        Log.v("phiwidgets", "card className : " + className);

        CardViewHolder cardViewHolder = null;
        // getCard returns null on any failure, including a null class name.
        BaseCardView phiCardView = CardProducer.getCard(getContext(), className);

        try {
            // If constructing the holder throws IllegalArgumentException, it is logged and null is
            // returned.
            cardViewHolder = new CardViewHolder(phiCardView);
        } catch (IllegalArgumentException e) {
            Log.e("phiwidgets", "error " + e);
        }

        return cardViewHolder;
    }

    public void setOnChangeBalanceDataListCard(onChangeBalanceDataListCard onChangeBalanceDataListCard) {
        this.mOnChangeBalanceDataListCard = onChangeBalanceDataListCard;
    }

    public interface onChangeBalanceDataListCard {
        void setOnChangeBalanceDataListCard();
    }

}
