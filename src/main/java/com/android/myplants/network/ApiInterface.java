package com.android.myplants.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import unnamed.PlantationRequest;
import unnamed.SubmitResponse;

/**
 * The plantation server's API.
 */
public interface ApiInterface {

    /**
     * Sends one plantation report as the JSON body.
     */
    @POST("submitData")
    Call<SubmitResponse> submitData(@Body PlantationRequest request);
}
