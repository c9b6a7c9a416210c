/*
 * Callbacks that ZoomLinearLayout calls for a tap-like release and for left and right swipes.
 */
package com.garbevan.crossword;

import java.util.EventObject;

public interface ZoomEndListener {

    public void handleZoomEndEvent(EventObject event);
    public void handleSwingLeftEvent(SwingLeftEvent event);
    public void handleSwingRightEvent(SwingRightEvent event);
}
