/*
 * Only the user_id and password pair, as public fields.
 */
package com.garbevan.crossword.dbClasses;

public class SimpleInfo {
    public int user_id;
    public String password;
}
