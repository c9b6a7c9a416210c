/*
 * Event object a ZoomLinearLayout sends to listeners on a left swipe.
 */
package com.garbevan.crossword;

import java.util.EventObject;

public class SwingLeftEvent extends EventObject {

    public SwingLeftEvent(Object source) {
        super(source);
    }
}
