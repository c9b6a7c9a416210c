/*
 * A single public status flag and nothing else.
 */
package com.garbevan.crossword.dbClasses;

public class ScanwordSocialResult {
    public boolean status;
}
