/*
 * Event object a ZoomLinearLayout sends to listeners on a right swipe.
 */
package com.garbevan.crossword;

import java.util.EventObject;

public class SwingRightEvent extends EventObject {

    public SwingRightEvent(Object source) {
        super(source);
    }
}
