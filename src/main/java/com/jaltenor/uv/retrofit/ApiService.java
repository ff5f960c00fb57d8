/*
 * Declares the Retrofit endpoints the app posts to, each path relative to the base URL the
 * Retrofit instance is built with. Each method only builds a Call, which sends nothing until the
 * caller runs execute or enqueue. Most endpoints take one prebuilt body sent as plain text with a
 * fixed id header, while the profile picture and video endpoints send multipart forms.
 */
package com.jaltenor.uv.retrofit;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiService {
    String signup_api = "signup";
    String movie_api = "movie/top_rated";

    /**
     * The Content-Type header here replaces the media type of the passed RequestBody, so callers
     * may build that body with any type.
     */
    @POST("login")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getLogin(@Body RequestBody file);

    @POST("signup")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getSignUp(@Body RequestBody file);

    @POST("login_by_thirdparty")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getThirdparty(@Body RequestBody file);

    @POST("forgot_password")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getForgotPassword(@Body RequestBody file);

    @POST("list_video")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getHomeListVideo(@Body RequestBody file);

    @POST("list_profile_video")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getListProfileVideo(@Body RequestBody file);

    @POST("list_my_like_video")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getLikeVideo(@Body RequestBody file);

    @POST("update_profile")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getUpdateProfile(@Body RequestBody file);

    @POST("update_password")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getUpdatePassword(@Body RequestBody file);

    @POST("like_dislike")
    @Headers({"id:com.abc", "Content-Type:text/plain"})
    Call<ResponseBody> getLikeDislikeVideo(@Body RequestBody file);

    /**
     * Multipart methods leave out Content-Type so Retrofit can set multipart/form-data with its
     * own boundary; the unnamed file part must carry its own field name, as
     * MultipartBody.Part.createFormData gives it.
     */
    @POST("update_profile_pic")
    @Headers({"id:com.abc"})
    @Multipart
    Call<ResponseBody> updateProfilePic(@Part("user_id") RequestBody user_id,
                                        @Part("user_token") RequestBody user_token,
                                        @Part MultipartBody.Part filePart);

    /**
     * In this overload each map key becomes a form field name, so the caller chooses the text
     * fields instead of the fixed user_id and user_token pair.
     */
    @Multipart
    @POST("update_profile_pic")
    @Headers({"id:com.abc"})
    Call<ResponseBody> updateProfilePic(@PartMap HashMap<String, RequestBody> params,
                                        @Part MultipartBody.Part file);

    /**
     * Both files are unnamed parts, so each needs its own field name, and they are sent in the
     * order given.
     */
    @Multipart
    @POST("upload_video")
    @Headers({"id:com.abc"})
    Call<ResponseBody> uploadVideo(@Part("user_id") RequestBody user_id,
                                             @Part("user_token") RequestBody user_token,
                                             @Part("video_title") RequestBody video_title,
                                             @Part MultipartBody.Part file_video,
                                             @Part MultipartBody.Part file_thumbnail);

}
