/*
 * A user's credentials, a language string and eight int values such as diamonds, stars and
 * collections, all as public fields.
 */
package com.garbevan.crossword.dbClasses;

public class RatingInfo {
    public int user_id;
    public String password;
    public String language;
    public int time;
    public int rating_scanword;
    public int total_scanword;
    public int daily_scanwords;
    public int diamonds;
    public int gallery;
    public int collections;
    public int stars;
}
