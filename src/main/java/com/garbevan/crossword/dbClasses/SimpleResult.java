/*
 * A status flag and a message string, both public.
 */
package com.garbevan.crossword.dbClasses;

public class SimpleResult {
    public boolean status;
    public String message;
}
