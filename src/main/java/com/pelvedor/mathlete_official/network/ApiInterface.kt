/*
 * Declares the portal's HTTP calls for Retrofit, relative to the base URL set in RetrofitClient.
 * There is one GET that returns the campaign list and four form-encoded POSTs for the account
 * flows. Every POST sends a campaignId and a deviceType number and answers with UserResponse. Each
 * method only builds a Call: RestCaller enqueues it, and the tests also call execute() to run one
 * synchronously.
 */
package com.pelvedor.mathlete_official.network

import com.pelvedor.mathlete_official.models.CampaignsResponse
import com.pelvedor.mathlete_official.models.UserResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {

    // signup: true lists only the campaigns open for sign-up
    @GET("campaigns")
    fun getAllCampaigns(@Query("signup") signup: Boolean): Call<CampaignsResponse>

    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("campaignId") campaignId: String,
        @Field("deviceType") deviceType: Int
    ): Call<UserResponse>

    // socialLogin true: social sign-in (socialType 1 Facebook, 2 Google) with socialID
    @FormUrlEncoded
    @POST("register")
    fun register(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("socialLogin") socialLogin: Boolean,
        @Field("socialID") socialID: String,
        @Field("socialType") socialType: Int,
        @Field("deviceType") deviceType: Int,
        @Field("campaignId") campaignId: String
    ): Call<UserResponse>

    @FormUrlEncoded
    @POST("forgetPassword")
    fun forgetPassword(
        @Field("email") email: String,
        @Field("campaignId") campaignId: String,
        @Field("deviceType") deviceType: Int
    ): Call<UserResponse>

    @FormUrlEncoded
    @POST("createWithMathlete")
    fun createWithMathlete(
        @Field("email") email: String,
        @Field("campaignId") campaignId: String,
        @Field("deviceType") deviceType: Int
    ): Call<UserResponse>
}
