/*
 * Stand-in for the outside pull-to-refresh library (package com.chanven.lib.cptr), written from
 * the app's callers: told when the content was scrolled to its end and more may be loaded.
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
