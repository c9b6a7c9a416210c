/*
 * Turns a packed text scheme into a list of Question objects, splitting records on '^' and each
 * record's fields on '$'.
 */
package com.garbevan.crossword;

import java.util.ArrayList;
import java.util.List;

public class QuestionScheme {

    public long id;
    public List<Question> questions;

    public ArrayList<Integer> starPositions = new ArrayList<>();

    public void ParseScheme(String input) {
        questions = new ArrayList<>();
        String[] questionArray = input.split("\\^");
        String[] parts;
        String[] available;
        Question q;

        for(int index = 0;index<questionArray.length;index++) {
            parts = questionArray[index].split("\\$");
            q = new Question();

            // Field 0 lists answer cells separated by ';', field 1 is the direction, field 2 the
            // length, field 3 the answer and field 4 the clue; a record with fewer than five
            // fields throws ArrayIndexOutOfBoundsException.
            available = parts[0].split(";");
            q.answerCells = new ArrayList<Integer>();

            for(int ix=0;ix<available.length;ix++){
                q.answerCells.add(Integer.valueOf(available[ix]));
            }

            // Only the exact text "True" means horizontal. For example, "3;4;5$True$3$cat$pet"
            // gives cells [3,4,5], horizontal, length 3, answer CAT and clue PET.
            if (parts[1].equals("True")) {
                q.isHorizontal = true;
            }
            else{
                q.isHorizontal = false;
            }

            q.length = Integer.parseInt(parts[2]);

            q.answer =  parts[3].toUpperCase();
            q.questionForCell =  parts[4].toUpperCase();
            q.questionForBottom =  parts[4].toUpperCase();

            questions.add(q);
        }
    }
}
