package me.lanvania.total.helper;

/**
 * An adapter whose rows can be dragged to another place or swiped away.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
