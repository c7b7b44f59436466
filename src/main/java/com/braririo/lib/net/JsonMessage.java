package com.braririo.lib.net;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserialized JSON message
 *
 * The message must contain a "content" object. You can use these methods to retrieve values.
 *     {@link #getTargets()} reads the "targets" list of the message
 *     {@link #getString(String)} and {@link #getBoolean(String)} read values of "content"
 */
public class JsonMessage {

    private final String json;
    private final JSONObject root;
    private final com.google.gson.Gson gson;
    protected final JSONObject content;

    /**
     * Throws IllegalArgumentException when the text is not a JSON object or lacks a "content"
     * object.
     */
    public JsonMessage(String json) {
        try {
            this.json = json;
            this.root = new JSONObject(json);
            this.content = root.getJSONObject("content");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Failed to convert to JSONObject: " + json);
        }
        gson = new com.google.gson.Gson();
    }

    public List<String> getTargets() {
        // optString gives "" when "targets" is absent, and Gson returns null for empty input. An
        // array value is returned as its JSON text, which Gson parses.
        String json = root.optString("targets");
        return gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<String>>(){}.getType());
    }

    public String getString(String name) {
        return content.optString(name);
    }

    /**
     * Returns false when the key is missing or not boolean-like.
     */
    public boolean getBoolean(String name) {
        return content.optBoolean(name);
    }

    /**
     * Serializes only "content"; toString returns the full original text.
     */
    public String toJsonString() {
        return content.toString();
    }

    @Override
    public String toString() {
        return json;
    }
}
