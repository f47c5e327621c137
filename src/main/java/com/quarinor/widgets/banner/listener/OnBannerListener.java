package com.quarinor.widgets.banner.listener;

/**
 * Callback for a tap on a banner page; the argument is the tapped page's index.
 */
public interface OnBannerListener {
    /**
     * Banner OnClick
     * @param position Current clicked position
     */
    void OnBannerClick(int position);
}
