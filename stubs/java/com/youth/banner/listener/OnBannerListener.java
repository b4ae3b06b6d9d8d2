/*
 * Stand-in for the outside banner library (package com.youth.banner), written from the app's
 * callers: told which banner page was clicked.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * position counts pages from 0: a click on the first image reports 0.
     */
    void OnBannerClick(int position);
}
