/*
 * Event object passed to handleZoomEndEvent when a touch ends as a tap.
 */
package com.garbevan.crossword;

import java.util.EventObject;

public class ZoomEvent extends EventObject {

    public ZoomEvent(Object source) {
        super(source);
    }
}
