package com.braririo.lib.microcodingserviceclient;

import com.braririo.lib.microcodingserviceclient.model.SubjectListResponse;
import com.braririo.lib.microcodingserviceclient.model.UserProfileResponse;

import io.reactivex.f_2;

import okhttp3.ab;
import okhttp3.w;

import retrofit2.b.f;
import retrofit2.b.i;
import retrofit2.b.l;
import retrofit2.b.o;
import retrofit2.b.p;
import retrofit2.b.q;
import retrofit2.b.s;
import retrofit2.b.t;

public interface MicroCodingApi {

  @f(a = "microCodings/user")
  f_2<UserProfileResponse> getUser(@i(a = "authorization") String authorization);

  @f(a = "microCodings/subject")
  f_2<SubjectListResponse> getSubjects(
    @i(a = "authorization") String authorization,
    @t(a = "limit") Integer limit,
    @t(a = "page") Integer page
  );

  @retrofit2.b.b(a = "microCodings/items/{microCodingId}")
  f_2<StatusResponse> deleteItem(
    @i(a = "authorization") String authorization,
    @s(a = "microCodingId") String microCodingId
  );

  @f(a = "microCodings/items/{microCodingId}")
  f_2<com.braririo.lib.microcodingserviceclient.model.ProjectResponse> getItem(
    @i(a = "authorization") String authorization,
    @s(a = "microCodingId") String microCodingId,
    @t(a = "containOtherMicroCoding") String containOtherMicroCoding
  );

  @f(a = "microCodings/{userId}/items")
  f_2<com.braririo.lib.microcodingserviceclient.model.ProjectListResponse> getUserItems(
    @i(a = "authorization") String authorization,
    @s(a = "userId") String userId,
    @t(a = "type") String type,
    @t(a = "limit") Integer limit,
    @t(a = "page") Integer page
  );

  @f(a = "microCodings/items")
  f_2<com.braririo.lib.microcodingserviceclient.model.ProjectListResponse> getItems(
    @i(a = "authorization") String authorization,
    @t(a = "subjectId") String subjectId,
    @t(a = "sort") String sort,
    @t(a = "limit") String limit,
    @t(a = "page") String page
  );

  @l
  @o(a = "microCodings/{paramUserId}/item")
  f_2<UploadResponse> createItem(
    @i(a = "authorization") String authorization,
    @s(a = "paramUserId") String userId,
    @q(a = "icon") ab icon,
    @q(a = "userId") ab userId2,
    @q w.b codePackage,
    @q(a = "useIn") ab useIn,
    @q(a = "editor") ab editor,
    @q(a = "title") ab title,
    @q(a = "version") ab version,
    @q(a = "desc") ab desc,
    @q(a = "type") ab type,
    @q(a = "subjectId") ab subjectId
  );

  @l
  @o(a = "microCodings/{paramUserId}/item")
  f_2<UploadResponse> createItemWithFile(
    @i(a = "authorization") String authorization,
    @s(a = "paramUserId") String userId,
    @q w.b screenshotFile,
    @q(a = "icon") ab icon,
    @q(a = "userId") ab userId2,
    @q w.b codePackage,
    @q(a = "useIn") ab useIn,
    @q(a = "editor") ab editor,
    @q(a = "title") ab title,
    @q(a = "version") ab version,
    @q(a = "desc") ab desc,
    @q(a = "type") ab type,
    @q(a = "subjectId") ab subjectId
  );

  @l
  @o(a = "microCodings/user")
  f_2<UserProfileResponse> createUser(
    @i(a = "authorization") String authorization,
    @q w.b userProfileMultipartBody,
    @q(a = "name") ab userName,
    @q(a = "gender") ab gender,
    @q(a = "birthday") ab birthday
  );

  @l
  @p(a = "microCodings/user")
  f_2<UserProfileResponse> updateUser(
    @i(a = "authorization") String authorization,
    @q w.b userProfileMultipartBody,
    @q(a = "name") ab userName,
    @q(a = "gender") ab gender,
    @q(a = "birthday") ab birthday
    );
}
