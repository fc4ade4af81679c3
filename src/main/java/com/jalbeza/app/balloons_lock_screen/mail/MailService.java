package com.jalbeza.app.balloons_lock_screen.mail;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The mail API: one POST that sends the JSON mail (to, subject, message, html, inline, files). */
public interface MailService {

    @POST("send")
    Call<ResponseBody> sendMail(@Body RequestBody body);
}
