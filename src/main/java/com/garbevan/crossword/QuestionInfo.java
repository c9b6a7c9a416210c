/*
 * Plain record of one game's progress, time and lifeline count.
 */
package com.garbevan.crossword;

public class QuestionInfo {

    public int gameId;
    public int percent;
    public long spendedTime;
    public boolean isNew;
    int picture = 0;

    public int lifelineCount;
}
