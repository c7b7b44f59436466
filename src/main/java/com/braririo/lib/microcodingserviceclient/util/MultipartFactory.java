package com.braririo.lib.microcodingserviceclient.util;

import android.text.TextUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartFactory {

    /**
     * Create avatar part of a multipart.
     *
     * @param avatarFilePath the file path of the avatar. If null or empty, a part with an empty body is created.
     */
    public static MultipartBody.Part avatarPart(String avatarFilePath) {
        //NOTE: `avatar` here is the API parameter's key.
        if (TextUtils.isEmpty(avatarFilePath)) {
            // no file: send an empty body
            RequestBody body = RequestBody.create(null, new byte[0]);
            // An empty filename and a zero-byte body still send the "avatar" key, so the field is
            // present without a file.
            return MultipartBody.Part.createFormData("avatar", "", body);
        } else {
            // update the new avatar
            File file = new File(avatarFilePath);
            // The file is read only when the request body is written, so a bad path fails at send
            // time, not here.
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            return MultipartBody.Part.createFormData("avatar", file.getName(), body);
        }
    }

    /**
     * Create screenshot part of a multipart.
     *
     * @param screenshotFilePath the file path of the screenshot. If null or empty, a part with an empty body
     *                           is created.
     */
    public static MultipartBody.Part screenshotPart(String screenshotFilePath) {
        //NOTE: `screenshot1File` here is the API parameter's key.
        if (TextUtils.isEmpty(screenshotFilePath)) {
            // no file: send an empty body
            RequestBody body = RequestBody.create(null, new byte[0]);
            return MultipartBody.Part.createFormData("screenshot1File", "", body);
        } else {
            // update the new screenshot
            File file = new File(screenshotFilePath);
            // As in avatarPart, the file is read only at send time, and the key must stay
            // "screenshot1File".
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            return MultipartBody.Part.createFormData("screenshot1File", file.getName(), body);
        }
    }

    /**
     * Create a normal file part of a multipart.
     *
     * @param paramName API parameter's key.
     * @param file      the file object.
     */
    public static MultipartBody.Part filePart(String paramName, File file) {
        RequestBody body = RequestBody.create(MediaType.parse("text"), file);
        return MultipartBody.Part.createFormData(paramName, file.getName(), body);
    }

    /**
     * Create a text part of a multipart.
     */
    public static RequestBody textPart(String text) {
        // Retrofit skips a null part, so null text leaves the field out. An empty avatar or
        // screenshot path still sends its key.
        if (text == null) {
            return null;
        }
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }
}
