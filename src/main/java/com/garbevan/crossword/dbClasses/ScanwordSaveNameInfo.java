/*
 * Public user_id and password fields plus a name and its language.
 */
package com.garbevan.crossword.dbClasses;

public class ScanwordSaveNameInfo {
    public int user_id;
    public String password;
    public String name;
    public String language;
}
