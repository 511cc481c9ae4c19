/*
 * Declares one callback, onLoadMore, which takes no arguments and returns nothing.
 */
package info.renmeren.bdbmember.constant;

public interface OnLoadMoreListener {
    void onLoadMore();
}
