// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere): it
// builds the block views with the project's field views and finds them by block id.
package com.google.blockly.android.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.google.blockly.android.ui.fieldview.BasicFieldColorView;
import com.google.blockly.android.ui.fieldview.FieldView;
import com.google.blockly.android.ui.vertical.FieldMCBodyView;
import com.google.blockly.android.ui.vertical.FieldMCCallFunctionView;
import com.google.blockly.android.ui.vertical.FieldMCCameraPictureView;
import com.google.blockly.android.ui.vertical.FieldMCCameraVideoView;
import com.google.blockly.android.ui.vertical.FieldMCConditionView;
import com.google.blockly.android.ui.vertical.FieldMCDriveMoveView;
import com.google.blockly.android.ui.vertical.FieldMCDriveTurnView;
import com.google.blockly.android.ui.vertical.FieldMCFunctionView;
import com.google.blockly.android.ui.vertical.FieldMCLabelView;
import com.google.blockly.android.ui.vertical.FieldMCLightView;
import com.google.blockly.android.ui.vertical.FieldMCLoopView;
import com.google.blockly.android.ui.vertical.FieldMCRecordAudioView;
import com.google.blockly.android.ui.vertical.FieldMCRvListView;
import com.google.blockly.android.ui.vertical.FieldMCSpeakView;
import com.google.blockly.android.ui.vertical.FieldMCWaitView;
import com.google.blockly.model.Block;
import com.google.blockly.model.Field;

import java.util.HashMap;
import java.util.Map;

/** Keeps one {@link BlockView} per block id. The context must be the editor activity. */
public class WorkspaceHelper {
    private final Context mContext;
    private final Map<String, BlockView> mViews = new HashMap<>();

    public WorkspaceHelper(Context context) {
        mContext = context;
    }

    /** The view of the block with this id, or null when the block has no view. */
    public BlockView getView(String blockId) {
        // Views are looked up by block id here, whereas in the library BlockViewFactory builds and
        // finds block views, and WorkspaceHelper converts coordinates between the workspace and
        // the screen.
        return mViews.get(blockId);
    }

    /** The block's view, built with its field views on first use. */
    BlockView obtainBlockView(Block block) {
        BlockView view = mViews.get(block.getId());
        if (view == null) {
            view = new BlockView(mContext, block);
            for (Field field : block.getFields()) {
                view.addFieldView(buildFieldView(field));
            }
            mViews.put(block.getId(), view);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        return view;
    }

    /** Unlinks the field views of the block and of the blocks in its statements. */
    public void removeBlockViews(Block block) {
        BlockView view = mViews.remove(block.getId());
        if (view != null) {
            for (FieldView fieldView : view.getFieldViews()) {
                fieldView.unlinkField();
            }
        }
        for (String name : block.getStatementNames()) {
            for (Block child = block.getStatement(name); child != null; child = child.getNextBlock()) {
                removeBlockViews(child);
            }
        }
    }

    /** Builds the vertical view of a field; its first state is painted after binding. */
    public FieldView buildFieldView(Field field) {
        switch (field.getType()) {
            case Field.TYPE_LABEL:
                FieldMCLabelView label = new FieldMCLabelView(mContext);
                label.setField(field);
                label.updateView();
                return label;
            case Field.TYPE_COLOR:
                BasicFieldColorView color = new BasicFieldColorView(mContext);
                color.setField(field);
                return color;
            case Field.TYPE_MC_FUNCTION:
                FieldMCFunctionView function = new FieldMCFunctionView(mContext);
                function.setField(field);
                function.addFunctionName();
                function.updateView();
                return function;
            case Field.TYPE_MC_CALL_FUNCTION:
                FieldMCCallFunctionView call = new FieldMCCallFunctionView(mContext);
                call.setField(field);
                call.updateView();
                return call;
            case Field.TYPE_MC_BODY:
                FieldMCBodyView body = new FieldMCBodyView(mContext);
                body.setField(field);
                body.updateView();
                return body;
            case Field.TYPE_MC_DRIVE_MOVE:
                FieldMCDriveMoveView move = new FieldMCDriveMoveView(mContext);
                move.setField(field);
                move.updateView();
                return move;
            case Field.TYPE_MC_DRIVE_TURN:
                FieldMCDriveTurnView turn = new FieldMCDriveTurnView(mContext);
                turn.setField(field);
                turn.updateView();
                return turn;
            case Field.TYPE_MC_SPEAK:
                FieldMCSpeakView speak = new FieldMCSpeakView(mContext);
                speak.setField(field);
                speak.updateView();
                return speak;
            case Field.TYPE_MC_LOOP:
                FieldMCLoopView loop = new FieldMCLoopView(mContext);
                loop.setField(field);
                loop.updateView();
                return loop;
            case Field.TYPE_MC_WAIT:
                FieldMCWaitView wait = new FieldMCWaitView(mContext);
                wait.setField(field);
                wait.updateView();
                return wait;
            case Field.TYPE_MC_RV_LIST:
                FieldMCRvListView list = new FieldMCRvListView(mContext);
                list.setField(field);
                list.updateView();
                return list;
            case Field.TYPE_MC_RECORD_AUDIO:
                FieldMCRecordAudioView audio = new FieldMCRecordAudioView(mContext);
                audio.setField(field);
                audio.updateView();
                return audio;
            case Field.TYPE_MC_CAMERA_PICTURE:
                FieldMCCameraPictureView picture = new FieldMCCameraPictureView(mContext);
                picture.setField(field);
                picture.updateView();
                return picture;
            case Field.TYPE_MC_CAMERA_VIDEO:
                FieldMCCameraVideoView video = new FieldMCCameraVideoView(mContext);
                video.setField(field);
                video.updateView();
                return video;
            case Field.TYPE_MC_LIGHT:
                FieldMCLightView light = new FieldMCLightView(mContext);
                light.setField(field);
                light.updateView();
                return light;
            case Field.TYPE_MC_CONDITION:
                FieldMCConditionView condition = new FieldMCConditionView(mContext);
                condition.setField(field);
                condition.updateView();
                return condition;
            default:
                throw new IllegalArgumentException("No view for field type " + field.getType());
        }
    }

    /** Puts the views of a stack (the block and those after it) into the container. */
    public void layoutStack(ViewGroup container, Block first) {
        for (Block block = first; block != null; block = block.getNextBlock()) {
            BlockView view = obtainBlockView(block);
            for (String name : block.getStatementNames()) {
                ViewGroup statement = view.getStatementView(name);
                statement.removeAllViews();
                layoutStack(statement, block.getStatement(name));
            }
            container.addView(view);
        }
    }

    public void setSelected(Block selected) {
        for (BlockView view : mViews.values()) {
            view.setBlockSelected(view.getBlock() == selected);
        }
    }

}
