/*
 * One user's row: public id, name, photo and level fields.
 */
package com.garbevan.crossword.dbClasses;

public class UserRatings {
    public int id;
    public String name;
    public String photo;
    public int level;
}
