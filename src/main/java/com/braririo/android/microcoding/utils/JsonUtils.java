package com.braririo.android.microcoding.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * JSON utils
 *
 */

public final class JsonUtils {
    /**
     * Shared by every call to randomString.
     */
    private static final Random random = new Random();
    /**
     * One Gson instance reused for every conversion in this class.
     */
    private static final Gson gson = new Gson();

    // Gets a string read from an input stream
    public static String readStream(InputStream is) {
        // The caller still owns the stream and has to close it.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A newline goes after every line, including the last, so "a\r\nb" comes back as "a\nb\n".
        // An empty stream gives "".
        while (line != null) {
            sb.append(line).append('\n');
            try {
                line = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Returns a randomly constructed string
     */
    public static String randomString(int size) {
        StringBuilder builder = new StringBuilder(size);
        String characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int counter = 0; counter < size; counter++) {
            builder.append(characters.charAt(random.nextInt(characters.length())));
        }
        return builder.toString();
    }

    /**
     * Returns a string of JSON data that represents a list
     *
     * @param list The list to serialize into a string
     *             {@link Gson} library is used
     * @return A string of JSON data that expresses the provided list
     */
    public static <T> String toJson(List<T> list) {
        // T is erased, so Gson picks each element's adapter from its runtime class rather than
        // from T.
        Type type = new TypeToken<ArrayList<T>>() {}.getType();
        return gson.toJson(list, type);
    }

    /**
     * Returns an object list, the objects have constructed from the provided
     * type-parameter
     *
     * @param jsonString The string representing a json-array that is used to
     *                   extract the objects
     * @param type       A class-type representing the objects that will be found in the
     *                   list, The {@link Gson} library is used.
     * @return A list of java-objects presented by the jsonString parameter with
     * the type that was provided from type parameter
     */
    public static <T> List<T> fromJson(String jsonString, Class<T> type) {
        List<T> list = new ArrayList<T>();
        // Throws if the text is not valid JSON or is not an array. "[]" gives an empty list, and a
        // JSON null element becomes a null entry.
        JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, type));
        }
        return list;
    }
}
