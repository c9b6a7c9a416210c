/*
 * Registration reply; StartActivity saves user_id and password only when status is true.
 */
package com.garbevan.crossword.dbClasses;

public class RegisterResultScanword {
    public boolean status;
    public int user_id;
    public String password;
}
