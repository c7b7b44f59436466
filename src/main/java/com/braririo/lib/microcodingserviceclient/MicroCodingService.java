/*
 * Turns model objects into calls on MicroCodingApi through the api instance inherited from
 * ApiClient. Each public method first rejects a null or empty access token with
 * IllegalArgumentException, before any request is built. It then passes AuthUtil.bearerToken of
 * the token as the authorization header and maps model fields to query, path or multipart values
 * with MultipartFactory. The returned Observables are handed back as they are, so subscription,
 * threading and error handling stay with the caller.
 */
package com.braririo.lib.microcodingserviceclient;

import android.text.TextUtils;

import com.braririo.lib.microcodingserviceclient.model.PageParams;
import com.braririo.lib.microcodingserviceclient.model.ProjectQuery;
import com.braririo.lib.microcodingserviceclient.model.ProjectRequest;
import com.braririo.lib.microcodingserviceclient.model.SubjectListResponse;
import com.braririo.lib.microcodingserviceclient.model.UserProfile;
import com.braririo.lib.microcodingserviceclient.model.UserProfileResponse;
import com.braririo.lib.microcodingserviceclient.util.AuthUtil;
import com.braririo.lib.microcodingserviceclient.util.MultipartFactory;
import com.braririo.lib.network.ApiClient;
import com.braririo.lib.network.ClientConfig;

import io.reactivex.Observable;

import java.io.File;

public class MicroCodingService extends ApiClient<MicroCodingApi> {
  protected MicroCodingService(Class<MicroCodingApi> serviceClass, ClientConfig clientConfig) {
    super(serviceClass, clientConfig);
  }

  /**
   * create forwards to createService, so a subclass can override createService to supply a
   * different MicroCodingService for the same ClientConfig.
   */
  public static class ServiceFactory extends Builder<MicroCodingService, ServiceFactory> {
    @Override
    protected MicroCodingService create(ClientConfig clientConfig) {
      return createService(clientConfig);
    }

    protected MicroCodingService createService(ClientConfig clientConfig) {
      return new MicroCodingService(MicroCodingApi.class, clientConfig);
    }
  }

  public Observable<UserProfileResponse> getUser(String accessToken, UserProfile userProfile) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }

    return api.getUser(AuthUtil.bearerToken(accessToken));
  }

  /**
   * A null userProfile throws NullPointerException at the first getter. The avatar is sent as its
   * own part built by avatarPart, and the three text fields as text parts, in the order the API
   * declares them.
   */
  public Observable<UserProfileResponse> createUser(String accessToken, UserProfile userProfile) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }

    return api.createUser(
      AuthUtil.bearerToken(accessToken),
      MultipartFactory.avatarPart(userProfile.getAvatar()),
      MultipartFactory.textPart(userProfile.getName()),
      MultipartFactory.textPart(userProfile.getGender()),
      MultipartFactory.textPart(userProfile.getBirthday())
    );
  }

  /**
   * Builds exactly the same parts as createUser; only the HTTP verb differs.
   */
  public Observable<UserProfileResponse> updateUser(String accessToken, UserProfile userProfile) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }

    return api.updateUser(
      AuthUtil.bearerToken(accessToken),
      MultipartFactory.avatarPart(userProfile.getAvatar()),
      MultipartFactory.textPart(userProfile.getName()),
      MultipartFactory.textPart(userProfile.getGender()),
      MultipartFactory.textPart(userProfile.getBirthday())
    );
  }

  public Observable<com.braririo.lib.microcodingserviceclient.model.ProjectListResponse> getUserItems(String accessToken,
                                                                                                   ProjectQuery projectQuery,
                                                                                                   String userId) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }
    // limit and page are Strings on ProjectQuery, as getItems passes them straight to String
    // parameters, so Integer.valueOf parses them here. "20" becomes 20, while null or non-numeric
    // text throws NumberFormatException before any request is made.
    return api.getUserItems(
      AuthUtil.bearerToken(accessToken),
      userId,
      projectQuery.getType(),
      Integer.valueOf(projectQuery.getLimit()),
      Integer.valueOf(projectQuery.getPage()));
  }

  /**
   * itemId is not checked here. Retrofit rejects a null path value with IllegalArgumentException
   * when the call is built.
   */
  public Observable<StatusResponse> deleteItem(String accessToken, String itemId) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }

    return api.deleteItem(AuthUtil.bearerToken(accessToken), itemId);
  }

  public Observable<com.braririo.lib.microcodingserviceclient.model.ProjectResponse> getItem(String accessToken,
                                                                                          String contain,
                                                                                          String microCodingId) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }

    // The API takes the id before contain, the reverse of this method's parameter order, so the
    // two are crossed here. Keep that crossing when changing either signature.
    return api.getItem(AuthUtil.bearerToken(accessToken), microCodingId,contain);
  }

  public Observable<com.braririo.lib.microcodingserviceclient.model.ProjectListResponse> getItems(String accessToken, ProjectQuery projectQuery) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }

    // Unlike getUserItems, limit and page stay Strings, so nothing is parsed and a null value is
    // simply left out of the query.
    return api.getItems(
      AuthUtil.bearerToken(accessToken),
      projectQuery.getSubjectId(),
      projectQuery.getSort(),
      projectQuery.getLimit(),
      projectQuery.getPage()
    );
  }

  public Observable<SubjectListResponse> getSubjects(String accessToken, PageParams pageParams) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }
    return api.getSubjects(
      AuthUtil.bearerToken(accessToken),
      Integer.valueOf(pageParams.getLimit()),
      Integer.valueOf(pageParams.getPage())
    );
  }

  /**
   * hasScreenshot alone picks the API method, and projectRequest's screenshot file is read only
   * when it is true. Both variants send the code file as the codePackage part. They put the userId
   * argument in the path and send projectRequest.getUserId() as the userId form part.
   */
  public Observable<UploadResponse> saveItem(String accessToken,
                                      String userId,
                                      ProjectRequest projectRequest,
                                      boolean hasScreenshot,
                                      File code) {
    if (TextUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token cannot be empty");
    }
    if (hasScreenshot) {
      return api.createItemWithFile(
        AuthUtil.bearerToken(accessToken),
        userId,
        MultipartFactory.screenshotPart(projectRequest.getScreenshotFile()),
        MultipartFactory.textPart(projectRequest.getIcon()),
        MultipartFactory.textPart(projectRequest.getUserId()),
        MultipartFactory.filePart("codePackage", code),
        MultipartFactory.textPart(projectRequest.getUseIn()),
        MultipartFactory.textPart(projectRequest.getEditor()),
        MultipartFactory.textPart(projectRequest.getTitle()),
        MultipartFactory.textPart(projectRequest.getVersion()),
        MultipartFactory.textPart(projectRequest.getDesc()),
        MultipartFactory.textPart(projectRequest.getType()),
        MultipartFactory.textPart(projectRequest.getSubjectId())
      );
    } else {
      return api.createItem(
        AuthUtil.bearerToken(accessToken),
        userId,
        MultipartFactory.textPart(projectRequest.getIcon()),
        MultipartFactory.textPart(projectRequest.getUserId()),
        MultipartFactory.filePart("codePackage", code),
        MultipartFactory.textPart(projectRequest.getUseIn()),
        MultipartFactory.textPart(projectRequest.getEditor()),
        MultipartFactory.textPart(projectRequest.getTitle()),
        MultipartFactory.textPart(projectRequest.getVersion()),
        MultipartFactory.textPart(projectRequest.getDesc()),
        MultipartFactory.textPart(projectRequest.getType()),
        MultipartFactory.textPart(projectRequest.getSubjectId())
      );
    }
  }
}
