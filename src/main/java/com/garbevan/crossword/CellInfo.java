/*
 * Holds the state of one crossword grid cell: its frame view, letter, clue texts, numbering and
 * answered or star flags.
 */
package com.garbevan.crossword;

import android.widget.FrameLayout;

class CellInfo {
    public FrameLayout frame;
    public boolean isAnswer = false;
    public String letter;
    public String questionForCell;
    public String questionForBottom;
    public int cellNumber = 0;
    public boolean isAnswered = false;
    public boolean isStar = false;
    public int questNumber = 0;
}
