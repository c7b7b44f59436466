// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere):
// it loads block definitions and creates each field through the field classes' fromJson.
package com.google.blockly.model;

import android.content.res.Resources;
import android.graphics.Color;

import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the block definitions (Blockly JSON: type, colour, message0/args0, previousStatement)
 * and creates blocks from them. All function fields share one name map and number machine.
 */
public class BlockFactory {
    private static final Pattern ARG = Pattern.compile("%(\\d+)");

    private final Resources mResources;
    private final Map<String, JSONObject> mDefinitions = new LinkedHashMap<>();
    private final LinkedHashMap<FieldFunction, String> mFunctionNames = new LinkedHashMap<>();
    private final FieldFunction mNumberMachine = new FieldFunction("NUMBER_MACHINE");

    public BlockFactory(Resources resources) {
        mResources = resources;
        mNumberMachine.setFunctionNameHashMap(mFunctionNames);
        mNumberMachine.setResources(resources);
        mNumberMachine.setNumberMachine(mNumberMachine);
    }

    /** Adds the definitions of a JSON array of block definitions. */
    public void addJsonDefinitions(InputStream in) throws IOException, BlockLoadingException {
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray array = new JSONArray(scanner.hasNext() ? scanner.next() : "[]");
            for (int i = 0; i < array.length(); i++) {
                JSONObject definition = array.getJSONObject(i);
                mDefinitions.put(definition.getString("type"), definition);
            }
        } catch (JSONException e) {
            throw new BlockLoadingException("Bad block definitions", e);
        }
    }

    /** Creates a block of the type; a null id gets a new unique one. */
    public Block obtainBlock(String type, String id) throws BlockLoadingException {
        JSONObject definition = mDefinitions.get(type);
        if (definition == null) {
            throw new BlockLoadingException("Unknown block type: " + type);
        }
        List<Field> fields = new ArrayList<>();
        List<String> statements = new ArrayList<>();
        String message = definition.optString("message0", "");
        JSONArray args = definition.optJSONArray("args0");
        Matcher matcher = ARG.matcher(message);
        int textStart = 0;
        try {
            while (matcher.find()) {
                addText(fields, message.substring(textStart, matcher.start()));
                textStart = matcher.end();
                JSONObject arg = args.getJSONObject(Integer.parseInt(matcher.group(1)) - 1);
                String argType = arg.getString("type");
                // Only statement inputs are kept, by name; input_value and input_dummy arguments
                // are skipped, and every field goes into one flat list on the block. Blockly
                // instead builds an Input for each input argument and puts the fields before it
                // into that input.
                if (argType.equals("input_statement")) {
                    statements.add(arg.getString("name"));
                } else if (!argType.startsWith("input_")) {
                    fields.add(loadFieldFromJson(type, arg));
                }
            }
        } catch (JSONException | NullPointerException | IndexOutOfBoundsException e) {
            throw new BlockLoadingException("Bad definition of block " + type, e);
        }
        addText(fields, message.substring(textStart));
        return new Block(type, id == null ? UUID.randomUUID().toString() : id,
                parseColor(definition.opt("colour")), definition.has("previousStatement"),
                fields, statements);
    }

    private static void addText(List<Field> fields, String text) {
        if (!text.trim().isEmpty()) fields.add(new FieldLabel(null, text.trim()));
    }

    private static int parseColor(Object colour) {
        if (colour instanceof Number) {
            return Color.HSVToColor(new float[]{((Number) colour).floatValue(), 0.45f, 0.65f});
        }
        return colour == null ? Color.GRAY : Color.parseColor(colour.toString());
    }

    /** Creates one field of a block from its JSON argument, by the argument's type. */
    public Field loadFieldFromJson(String blockType, JSONObject json)
            throws BlockLoadingException, JSONException {
        // Only field_label, field_colour and the field_mc_ types are known here. The standard
        // Blockly field types, such as field_input, field_dropdown, field_checkbox, field_number
        // or field_variable, which Blockly builds, end in BlockLoadingException in this stub.
        switch (json.getString("type")) {
            case "field_label":
                return FieldLabel.fromJson(json);
            case "field_colour":
                return FieldColor.fromJson(json);
            case "field_mc_function":
                FieldFunction function = FieldFunction.fromJson(json);
                function.setFunctionNameHashMap(mFunctionNames);
                function.setResources(mResources);
                function.setNumberMachine(mNumberMachine);
                return function;
            case "field_mc_call_function":
                FieldCallFunction call = FieldCallFunction.fromJson(json);
                call.setFunctionNameHashMap(mFunctionNames);
                call.setNumberMachine(mNumberMachine);
                return call;
            case "field_mc_body":
                FieldMCBody body = FieldMCBody.fromJson(json);
                body.setResources(mResources);
                return body;
            case "field_mc_drive_move":
                FieldMCDriveMove move = FieldMCDriveMove.fromJson(json);
                move.setResources(mResources);
                return move;
            case "field_mc_drive_turn":
                FieldMCDriveTurn turn = FieldMCDriveTurn.fromJson(json);
                turn.setResources(mResources);
                return turn;
            case "field_mc_speak":
                FieldMCSpeak speak = FieldMCSpeak.fromJson(json);
                speak.setResources(mResources);
                return speak;
            case "field_mc_loop":
                FieldMCLoop loop = FieldMCLoop.fromJson(json);
                loop.setResources(mResources);
                return loop;
            case "field_mc_wait":
                FieldMCWait wait = FieldMCWait.fromJson(json);
                wait.setResources(mResources);
                return wait;
            case "field_mc_rvlist":
                return FieldMCRvList.fromJson(json);
            case "field_mc_record_audio":
                return FieldMCRecordAudio.fromJson(json);
            case "field_mc_camera_picture":
                return FieldMCCameraPicture.fromJson(json);
            case "field_mc_camera_video":
                return FieldMCCameraVideo.fromJson(json);
            case "field_mc_light":
                return FieldMCLight.fromJson(json);
            case "field_mc_condition":
                return FieldMCCondition.fromJson(json);
            default:
                throw new BlockLoadingException(
                        "Unknown field type " + json.getString("type") + " in block " + blockType);
        }
    }
}
