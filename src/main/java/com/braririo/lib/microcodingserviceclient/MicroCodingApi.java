/*
 * Describes the microCodings HTTP endpoints as Retrofit methods, each returning an RxJava
 * Observable of the parsed response. Every call takes its authorization header value from the
 * caller, so the interface holds no credentials. Paths are relative and resolve against the base
 * URL of the Retrofit instance. MicroCodingService fills these parameters from model objects.
 */
package com.braririo.lib.microcodingserviceclient;

import com.braririo.lib.microcodingserviceclient.model.SubjectListResponse;
import com.braririo.lib.microcodingserviceclient.model.UserProfileResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MicroCodingApi {

  @GET("microCodings/user")
  Observable<UserProfileResponse> getUser(@Header("authorization") String authorization);

  @GET("microCodings/subject")
  Observable<SubjectListResponse> getSubjects(
    @Header("authorization") String authorization,
    @Query("limit") Integer limit,
    @Query("page") Integer page
  );

  /**
   * The DELETE annotation is written fully qualified because it is not imported; it works like the
   * other Retrofit verbs.
   */
  @retrofit2.http.DELETE("microCodings/items/{microCodingId}")
  Observable<StatusResponse> deleteItem(
    @Header("authorization") String authorization,
    @Path("microCodingId") String microCodingId
  );

  @GET("microCodings/items/{microCodingId}")
  Observable<com.braririo.lib.microcodingserviceclient.model.ProjectResponse> getItem(
    @Header("authorization") String authorization,
    @Path("microCodingId") String microCodingId,
    @Query("containOtherMicroCoding") String containOtherMicroCoding
  );

  @GET("microCodings/{userId}/items")
  Observable<com.braririo.lib.microcodingserviceclient.model.ProjectListResponse> getUserItems(
    @Header("authorization") String authorization,
    @Path("userId") String userId,
    @Query("type") String type,
    @Query("limit") Integer limit,
    @Query("page") Integer page
  );

  /**
   * Unlike the other list calls, limit and page are Strings here and are sent exactly as given.
   */
  @GET("microCodings/items")
  Observable<com.braririo.lib.microcodingserviceclient.model.ProjectListResponse> getItems(
    @Header("authorization") String authorization,
    @Query("subjectId") String subjectId,
    @Query("sort") String sort,
    @Query("limit") String limit,
    @Query("page") String page
  );

  @Multipart
  @POST("microCodings/{paramUserId}/item")
  Observable<UploadResponse> createItem(
    @Header("authorization") String authorization,
    @Path("paramUserId") String userId,
    @Part("icon") RequestBody icon,
    @Part("userId") RequestBody userId2,
    @Part MultipartBody.Part codePackage,
    @Part("useIn") RequestBody useIn,
    @Part("editor") RequestBody editor,
    @Part("title") RequestBody title,
    @Part("version") RequestBody version,
    @Part("desc") RequestBody desc,
    @Part("type") RequestBody type,
    @Part("subjectId") RequestBody subjectId
  );

  /**
   * Same endpoint and parts as createItem, plus one extra file part, screenshotFile, placed first.
   */
  @Multipart
  @POST("microCodings/{paramUserId}/item")
  Observable<UploadResponse> createItemWithFile(
    @Header("authorization") String authorization,
    @Path("paramUserId") String userId,
    @Part MultipartBody.Part screenshotFile,
    @Part("icon") RequestBody icon,
    @Part("userId") RequestBody userId2,
    @Part MultipartBody.Part codePackage,
    @Part("useIn") RequestBody useIn,
    @Part("editor") RequestBody editor,
    @Part("title") RequestBody title,
    @Part("version") RequestBody version,
    @Part("desc") RequestBody desc,
    @Part("type") RequestBody type,
    @Part("subjectId") RequestBody subjectId
  );

  @Multipart
  @POST("microCodings/user")
  Observable<UserProfileResponse> createUser(
    @Header("authorization") String authorization,
    @Part MultipartBody.Part userProfileMultipartBody,
    @Part("name") RequestBody userName,
    @Part("gender") RequestBody gender,
    @Part("birthday") RequestBody birthday
  );

  /**
   * Same parts as createUser, sent with PUT instead of POST.
   */
  @Multipart
  @PUT("microCodings/user")
  Observable<UserProfileResponse> updateUser(
    @Header("authorization") String authorization,
    @Part MultipartBody.Part userProfileMultipartBody,
    @Part("name") RequestBody userName,
    @Part("gender") RequestBody gender,
    @Part("birthday") RequestBody birthday
    );
}
