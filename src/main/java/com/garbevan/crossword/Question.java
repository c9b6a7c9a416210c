/*
 * Holds one crossword clue with its answer, direction and the grid cells it covers;
 * QuestionScheme.ParseScheme fills the fields.
 */
package com.garbevan.crossword;

import java.util.List;

public class Question {

    public String questionForCell; // to display near cell
    public String questionForBottom; // to display in lists
    public String answer;
    public boolean isHorizontal = true;
    public Boolean isAnswered;
    public Boolean isNowSelected;
    public int printQuestionNumber;

    public List<Integer> answerCells;
    public int length;

    public int questionCell;

    public Question(){
        // The boxed flags start false, so unboxing them never meets null.
        isNowSelected = false;
        isAnswered = false;
    }

}
