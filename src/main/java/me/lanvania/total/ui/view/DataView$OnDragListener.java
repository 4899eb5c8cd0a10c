package me.lanvania.total.ui.view;

/**
 * Receives data indexes after a swap. The returned boolean is ignored.
 */
public interface DataView$OnDragListener {

      public boolean onDrag(int fromPosition, int toPosition);
}
