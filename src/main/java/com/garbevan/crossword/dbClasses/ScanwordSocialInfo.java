/*
 * Public user_id, password, a photo string and the int vk_id.
 */
package com.garbevan.crossword.dbClasses;

public class ScanwordSocialInfo {
    public int user_id;
    public String password;
    public String photo;
    public int vk_id;
}
