/*
 * Body of StartActivity's registration call; it declares no fields.
 */
package com.garbevan.crossword.dbClasses;

public class RegisterInfoScanword {
}
