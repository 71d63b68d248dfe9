/*
 * Retrofit interface for the two chat endpoints; each is a form-encoded POST that carries the
 * user's email and password as fields.
 */
package com.drarerel.alerter.chat.service;

import com.drarerel.alerter.chat.model.Gen2Message;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ChatService {
    /**
     * lastPollTime is a boxed Long; ChatClient passes the current value of its AtomicLong.
     */
    @POST("/common/getGen2AlertMessages")
    @FormUrlEncoded
    Call<List<Gen2Message>> getGen2AlertMessages(
            @Field("email") String email,
            @Field("password") String password,
            @Field("alerterEmail") String alerterEmail,
            @Field("lastPollTime") Long lastPollTime
    );

    /**
     * Void call: the callback learns only success or failure, with no body.
     */
    @POST("/rescuee/sendMessage")
    @FormUrlEncoded
    Call<Void> sendGen2AlertMessage(
            @Field("email") String email,
            @Field("password") String password,
            @Field("alerterEmail") String alerterEmail,
            @Field("message") String message
    );
}
