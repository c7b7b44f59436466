/*
 * Builds and dispatches one send request over a given connection. withName collects target names,
 * withParam and withFlag put string and boolean entries into one shared JSON content object, and
 * withTag stores a file path; each returns the same instance for chaining. setListener assembles
 * them as {"targets":[...],"content":{...}} and hands the text to the connection manager's
 * sendFile or sendMessage. observeValue runs the same dispatch for each subscription and exposes
 * the callbacks as an Observable of progress values.
 */
package com.braririo.lib.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendHandler implements RequestBuilder {
    private final ConnectionManager connectionManager;
    private final Connection connection;
    private final List<String> targets;

    private final Gson gson;
    private final JSONObject content;
    private String filePath;

    public SendHandler(ConnectionManager manager, Connection connection) {
        connectionManager = manager;
        this.connection = connection;
        targets = new ArrayList<>();

        gson = new Gson();
        content = new JSONObject();
    }

    @Override
    public RequestBuilder withName(String name) {
        targets.add(name);
        return this;
    }

    @Override
    public RequestBuilder withParam(String name, String value) {
        try {
            content.put(name, value);
        } catch (JSONException e) {
            Log.e("SendHandler", "withParam: failed to add (" + name + ", " + value + ")", e);
        }
        return this;
    }

    @Override
    public RequestBuilder withFlag(String name, boolean flag) {
        try {
            content.put(name, flag);
        } catch (JSONException e) {
            Log.e("SendHandler", "withParam: failed to add (" + name + ", " + flag + ")", e);
        }
        return this;
    }

    @Override
    public RequestBuilder withTag(String tag) {
        filePath = tag;
        return this;
    }

    /**
     * Serializes the target names in insertion order as a JSON array, for example ["a","b"],
     * keeping duplicates. With no target it throws, so setListener fails before anything is sent.
     */
    private String buildTargetsJson() {
        if (targets.isEmpty())
            throw new IllegalArgumentException("No target is specified");

        Type type = new TypeToken<List<String>>() {}.getType();
        return gson.toJson(targets, type);
    }

    @Override
    public void setListener(ConnectionManager.SendResultCallback callback) {
        String targetsJson = buildTargetsJson();

        try {
            JSONObject json = new JSONObject("{\"targets\":" + targetsJson + "}");
            // When no parameter or flag was added, the request is only logged and dropped and the
            // callback is never called, so a subscriber of observeValue receives no event.
            if (content.length() == 0) {
                Log.w("SendHandler", "start: no content is intended to be sent, so ignore this start request");
            } else {
                json.put("content", content);

                // With a file path, the path is written into the JSON as append_file_path and also
                // handed to sendFile; otherwise the JSON alone goes out as a text message.
                if (filePath != null) {
                    json.put("append_file_path", filePath);
                    connectionManager.sendFile(connection, filePath, json.toString(), callback);
                } else {
                    connectionManager.sendMessage(connection, json.toString(), callback);
                }
            }
        } catch (JSONException e) {
            Log.e("SendHandler", "start: unexpected error occurred", e);
        }
    }

    @Override
    public Observable<Double> observeValue() {
        return Observable.create(new ObservableOnSubscribe<Double>() {
            @Override
            public void subscribe(ObservableEmitter<Double> e) throws Exception {
                // Maps the send callbacks onto the emitter: progress becomes onNext, success
                // completes the stream and failure ends it with the error.
                ConnectionManager.SendResultCallback cb = new ConnectionManager.SendResultCallback() {
                    @Override
                    public void onSuccess() throws Exception {
                        e.onComplete();
                    }

                    @Override
                    public void onProgress(double progress) {
                        e.onNext(progress);
                    }

                    @Override
                    public void onFail(Throwable err) throws Exception {
                        e.onError(err);
                    }
                };
                // The send starts only on subscription, and each new subscriber triggers another
                // send of the same request.
                setListener(cb);
            }
        });
    }
}
