/*
 * Four callbacks a draggable view reports: maximized, minimized, closed left, closed right.
 */
package com.zenletra.offlineplayer.plugin.libdraggableview;

public interface DraggableListener {
    public void onMaximized();
    public void onMinimized();
    public void onClosedToLeft();
    public void onClosedToRight();
}
