// Stand-in for the base part of the Blockly-for-Android core activity of the same name (not
// served anywhere), with the maker's level and robot hooks that the editor activity overrides.
package com.google.blockly.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.blockly.android.analytics.AnalyticsEvents;
import com.google.blockly.android.analytics.FlurryAnalyticsHelper;
import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.control.BlocklyController;
import com.google.blockly.android.ui.CategorySelectorUI;
import com.google.blockly.android.ui.dialogfragment.RecordAudioView;
import com.google.blockly.model.Block;
import com.google.blockly.model.BlockFactory;
import com.google.blockly.model.BlocklyCategory;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.LevelMajor;
import com.google.blockly.model.LevelMinor;
import com.google.blockly.utils.BlockLoadingException;
import com.google.blockly.utils.FileUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The block editor screen: a bar (icon, title, hint, play/stop), the level progress, the
 * toolbox categories with their blocks, and the workspace. Tapping a toolbox block adds it,
 * tapping a block selects it, a long tap removes it.
 */
public abstract class AbstractBlocklyActivity extends AppCompatActivity {
    private static final String TAG = "AbstractBlocklyActivity";

    /** The holder of the controller, as the editor activity reaches it. */
    protected final AbstractBlocklyActivity mBlockly = this;

    private BlocklyController mController;
    private CategorySelectorUI mCategorySelector;
    private LinearLayout mToolboxView;
    private ViewGroup mWorkspaceView;
    private ImageView mIcon;
    private TextView mTitleView;
    private Button mHintButton;
    private Button mPlayButton;
    private boolean mPlaying;
    private String mTitle;
    private boolean mSaveFile;
    private String mLevelHintFile;
    private LevelMajor mLevelMajor;
    private int mLevelMinorNow;
    private RecordAudioView mRecordAudioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blockly_editor);
        BlockFactory factory = new BlockFactory(getResources());
        try {
            for (String path : getBlockDefinitionsJsonPaths()) {
                try (InputStream in = getAssets().open(path)) {
                    factory.addJsonDefinitions(in);
                }
            }
        } catch (IOException | BlockLoadingException e) {
            throw new IllegalStateException("Block definitions do not load", e);
        }
        LevelProgressFragment levelProgressFragment = (LevelProgressFragment)
                getSupportFragmentManager().findFragmentById(R.id.blockly_level_progress);
        mCategorySelector = (CategorySelectorUI)
                getSupportFragmentManager().findFragmentById(R.id.blockly_categories);
        mToolboxView = (LinearLayout) findViewById(R.id.blockly_toolbox);
        mWorkspaceView = (ViewGroup) findViewById(R.id.blockly_workspace);
        mController = new BlocklyController(this, factory, mWorkspaceView, levelProgressFragment);
        levelProgressFragment.setActivity(this);
        mIcon = (ImageView) findViewById(R.id.blockly_icon);
        mTitleView = (TextView) findViewById(R.id.blockly_title);
        mHintButton = (Button) findViewById(R.id.blockly_hint);
        mHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAnalyticsHelper.logEvent(AnalyticsEvents.EVENT_BLOCKLY_ACTIONBAR_BTN_HINT);
                LevelAnswerView answerView = new LevelAnswerView();
                answerView.setWebUrl(mLevelHintFile);
                answerView.show(getSupportFragmentManager(), "level_answer_view");
            }
        });
        mPlayButton = (Button) findViewById(R.id.blockly_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlaying) {
                    FlurryAnalyticsHelper.logEvent(AnalyticsEvents.EVENT_BLOCKLY_BTN_STOP);
                    setStopStatus();
                    onStopCode();
                } else if (!checkConnect()) {
                    Toast.makeText(AbstractBlocklyActivity.this, R.string.blockly_not_connected,
                            Toast.LENGTH_SHORT).show();
                } else {
                    FlurryAnalyticsHelper.logEvent(AnalyticsEvents.EVENT_BLOCKLY_BTN_PLAY);
                    mPlaying = true;
                    mPlayButton.setText(R.string.blockly_stop);
                    // Code is generated at once by the controller and handed straight to the
                    // callback. The public Blockly activity instead sends a request, with the
                    // generator scripts named by getGeneratorsJsPaths, to a background service and
                    // gets the callback later.
                    getCodeGenerationCallback().onFinishCodeGeneration(mController.generateCode());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCodingPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onSaveFile();
    }

    @Override
    public void onBackPressed() {
        FlurryAnalyticsHelper.logEvent(AnalyticsEvents.EVENT_BLOCKLY_ACTIONBAR_BTN_BACK);
        sendQuitCommand();
        super.onBackPressed();
    }

    protected abstract void onLoadInitialWorkspace();

    protected abstract List<String> getBlockDefinitionsJsonPaths();

    protected abstract String getToolboxContentsXmlPath();

    /** Generator scripts of the original engine; the workspace generates its actions itself. */
    protected abstract List<String> getGeneratorsJsPaths();

    protected abstract CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback();

    protected void onStopCode() {
    }

    public boolean checkConnect() {
        return false;
    }

    public List<String> getFaceList() {
        return new ArrayList<>();
    }

    protected void updateLevelAll() {
    }

    protected void gotoNextLevel() {
    }

    protected void highlightAllBlock(boolean isHighlight) {
    }

    protected void startCodingPlayer() {
    }

    protected void sendQuitCommand() {
    }

    protected void sendStopCommand() {
    }

    protected void sendDescriptionLevelCommand(String description) {
    }

    public void transferFile(String path, String fileName, String type, TransferCallback callback) {
    }

    public void updateFile(String destPath, String tempFileName, String originFileName, String type) {
    }

    public void sendStopPlayingAudioCommand(String filePath, String fileName, String type) {
    }

    public void sendStartPlayingAudioCommand(String filePath, String fileName, String type,
            boolean isPlayingTempFile) {
    }

    public BlocklyController getController() {
        return mController;
    }

    public void setHintItemShow(boolean show) {
        mHintButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setActionBarTitle(String title) {
        mTitle = title;
        mTitleView.setText(title);
    }

    public View getIcon() {
        return mIcon;
    }

    public void setActionBarIcon(int drawableRes) {
        mIcon.setImageResource(drawableRes);
    }

    public void setLevelMajor(LevelMajor levelMajor) {
        mLevelMajor = levelMajor;
    }

    public LevelMajor getLevelMajor() {
        return mLevelMajor;
    }

    public void setLevelMinorNow(int levelMinorNow) {
        mLevelMinorNow = levelMinorNow;
    }

    public int getLevelMinorNow() {
        return mLevelMinorNow;
    }

    public LevelMinor getLevelMinor() {
        return mLevelMajor.getLevelMinors()[mLevelMinorNow];
    }

    public void setLevelHintFile(String levelHintFile) {
        mLevelHintFile = levelHintFile;
    }

    public void setSaveFile(boolean saveFile) {
        mSaveFile = saveFile;
    }

    public void setRecordAudioView(RecordAudioView recordAudioView) {
        mRecordAudioView = recordAudioView;
    }

    /** Loads the current minor level: its toolbox, start workspace, hint and progress. */
    public void updateInfo() {
        reloadToolbox();
        onLoadInitialWorkspace();
        setLevelHintFile(getLevelMinor().getHint());
        mController.getLevelProgressFragment().update();
    }

    /** Writes the workspace XML and a screenshot, both named by the title, if saving is on. */
    public void onSaveFile() {
        if (!mSaveFile || mTitle == null) return;
        try (OutputStream out = new FileOutputStream(
                new File(FileUtils.getProgramDirectory(this), mTitle))) {
            mController.serializeWorkspace(out);
        } catch (IOException e) {
            Log.e(TAG, "Couldn't save the program " + mTitle, e);
        }
        if (mWorkspaceView.getWidth() > 0 && mWorkspaceView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(mWorkspaceView.getWidth(),
                    mWorkspaceView.getHeight(), Bitmap.Config.ARGB_8888);
            mWorkspaceView.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(
                    new File(FileUtils.getScreenshotDirectory(this), mTitle))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "Couldn't save the screenshot " + mTitle, e);
            }
        }
    }

    /** Reads the toolbox XML (toolbox > category name colour > block type) into the tabs. */
    public void reloadToolbox() {
        final BlocklyCategory root = new BlocklyCategory("", 0);
        try (InputStream in = getAssets().open(getToolboxContentsXmlPath())) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            BlocklyCategory category = root;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                // Every category, nested or not, is added directly under the root, and only the
                // type of each block is kept. The public Blockly activity hands the whole toolbox
                // XML to the controller, which keeps nested categories and any fields or inputs
                // written inside a block.
                if (parser.getName().equals("category")) {
                    String colour = parser.getAttributeValue(null, "colour");
                    category = new BlocklyCategory(parser.getAttributeValue(null, "name"),
                            colour == null ? 0 : android.graphics.Color.parseColor(colour));
                    root.getSubcategories().add(category);
                } else if (parser.getName().equals("block")) {
                    category.getBlockTypes().add(parser.getAttributeValue(null, "type"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Toolbox does not load", e);
        }
        mCategorySelector.setContents(root);
        mCategorySelector.setCategoryCallback(new CategorySelectorUI.Callback() {
            @Override
            public void onCategoryClicked(BlocklyCategory category) {
                showToolboxBlocks(category);
            }
        });
        if (!root.getSubcategories().isEmpty()) {
            mCategorySelector.setCurrentCategory(root.getSubcategories().get(0));
            showToolboxBlocks(root.getSubcategories().get(0));
        }
    }

    /** One button per block of the category, named by the block's labels; a tap adds it. */
    private void showToolboxBlocks(BlocklyCategory category) {
        mToolboxView.removeAllViews();
        for (final String type : category.getBlockTypes()) {
            // The toolbox here is a column of plain buttons that add a block on tap. The public
            // Blockly toolbox opens a flyout of rendered blocks that are dragged onto the
            // workspace.
            Button button = new Button(this);
            StringBuilder text = new StringBuilder();
            try {
                Block block = mController.getBlockFactory().obtainBlock(type, null);
                for (Field label : block.getFieldLabels()) {
                    text.append(((FieldLabel) label).getText()).append(' ');
                }
            } catch (BlockLoadingException e) {
                Log.e(TAG, "Toolbox block " + type, e);
                continue;
            }
            button.setText(text.toString().trim());
            button.setBackgroundColor(category.getColor());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mController.addBlock(type);
                    } catch (BlockLoadingException e) {
                        Log.e(TAG, "Couldn't add " + type, e);
                    }
                }
            });
            mToolboxView.addView(button);
        }
    }

    /** Replaces the workspace with the program file in the folder under the app's files. */
    public void onLoadWorkspace(String folder, String file) {
        mController.resetWorkspace();
        try (InputStream in = new FileInputStream(new File(getFilesDir() + "/" + folder, file))) {
            mController.loadWorkspaceContents(in);
        } catch (IOException | BlockLoadingException e) {
            Log.e(TAG, "Couldn't load " + folder + "/" + file, e);
            onLoadInitialWorkspace();
        }
    }

    /** Puts the play button back to its stopped state. */
    public void setStopStatus() {
        mPlaying = false;
        mPlayButton.setText(R.string.blockly_play);
    }

    /** Saves the passed level and offers to go on to the next one. */
    public void showPassedDialog() {
        updateLevelAll();
        new AlertDialog.Builder(this)
                .setMessage(R.string.blockly_passed_message)
                .setPositiveButton(R.string.blockly_passed_go, (dialog, which) -> {
                    FlurryAnalyticsHelper.logEvent(AnalyticsEvents.EVENT_BLOCKLY_BTN_PASSED_DIALOG_GO);
                    gotoNextLevel();
                })
                .setNegativeButton(R.string.blockly_passed_cancel, (dialog, which) ->
                        FlurryAnalyticsHelper.logEvent(AnalyticsEvents.EVENT_BLOCKLY_BTN_PASSED_DIALOG_CANCEL))
                .show();
    }

    /** Progress of a file sent to the robot. */
    public interface TransferCallback {
        void onSuccess() throws Exception;

        void onProgress(double percent) throws Exception;

        void onFail(Throwable throwable) throws Exception;
    }
}
