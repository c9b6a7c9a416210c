/*
 * A status flag and, for each of scanword, time and diamonds, a UserRatings list plus totalPlaces,
 * myPlace and myRating ints.
 */
package com.garbevan.crossword.dbClasses;

import java.util.ArrayList;

public class RatingResult {
    public boolean status;
    public ArrayList<UserRatings> user_places_scanword;
    public ArrayList<UserRatings> user_places_time;
    public ArrayList<UserRatings> user_places_diamonds;
    public int totalPlacesScanword;
    public int totalPlacesTime;
    public int totalPlacesDiamonds;
    public int myPlaceScanword;
    public int myPlaceTime;
    public int myPlaceDiamonds;
    public int myRatingScanword;
    public int myRatingTime;
    public int myRatingDiamonds;
}
