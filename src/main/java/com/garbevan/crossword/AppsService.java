/*
 * Declares the app's server calls in Retrofit's older callback style. Each method sends its info
 * object as the request body of a POST to a path relative to the endpoint the RestAdapter is built
 * with. Because each method returns void and takes a Callback, the call runs asynchronously and
 * its parsed result or error arrives through that callback.
 */
package com.garbevan.crossword;

import com.garbevan.crossword.dbClasses.AndroidPromoInfo;
import com.garbevan.crossword.dbClasses.AndroidPromoResult;
import com.garbevan.crossword.dbClasses.RatingInfo;
import com.garbevan.crossword.dbClasses.RatingResult;
import com.garbevan.crossword.dbClasses.RegisterInfoScanword;
import com.garbevan.crossword.dbClasses.RegisterResultScanword;
import com.garbevan.crossword.dbClasses.ScanwordSaveNameInfo;
import com.garbevan.crossword.dbClasses.ScanwordSocialInfo;
import com.garbevan.crossword.dbClasses.ScanwordSocialResult;
import com.garbevan.crossword.dbClasses.SimpleInfo;
import com.garbevan.crossword.dbClasses.SimpleResult;
import com.garbevan.crossword.dbClasses.WriteToUsInfo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AppsService {

    /**
     * Registration sends a RegisterInfoScanword and is the only call here that answers with
     * RegisterResultScanword.
     */
    @POST("/crosswordregister/")
    void CrosswordRegister( @Body RegisterInfoScanword info, Callback<RegisterResultScanword> callback);

    @POST("/crosswordusername/")
    void SaveRatingName( @Body ScanwordSaveNameInfo info, Callback<SimpleResult> callback);

    @POST("/saveinfocrossword/")
    void SaveRatingCrossword( @Body RatingInfo info, Callback<SimpleResult> callback);

    @POST("/crosswordratings/")
    void GetRatings(@Body RatingInfo info, Callback<RatingResult> callback);

    /**
     * The reset and social-logout calls both send only a SimpleInfo and answer with a
     * SimpleResult.
     */
    @POST("/crosswordreset/")
    void CrosswordReset(@Body SimpleInfo info, Callback<SimpleResult> callback);

    @POST("/crosswordsocial/")
    void ConnectSocial(@Body ScanwordSocialInfo info, Callback<ScanwordSocialResult> callback);

    @POST("/crosswordsociallogout/")
    void SocialLogout(@Body SimpleInfo info, Callback<SimpleResult> callback);

    @POST("/loadandroidadvert/")
    void LoadAndroidAdvert(@Body AndroidPromoInfo info, Callback<AndroidPromoResult> callback);

    @POST("/writetous/")
    void WriteToUs(@Body WriteToUsInfo info, Callback<SimpleResult> callback);

}
