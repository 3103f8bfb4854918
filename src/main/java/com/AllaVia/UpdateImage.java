/*
 * Retrofit interface that posts a multipart form to userImage.php with a file part and the name
 * and isVisible text parts, and returns the raw response.
 */
package com.AllaVia;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UpdateImage {

       @Multipart
        @POST("userImage.php")
        Call<ResponseBody> uploadFile( @Part MultipartBody.Part file, @Part("name") RequestBody name,@Part("isVisible") RequestBody isVisible);


}
