/*
 * Lets the user pick a level group from a grid of image buttons. It shows a one-time welcome
 * dialog and, on each tap, an entry dialog describing the chosen level before starting the coding
 * activity in level mode. initView builds both dialogs, onStart attaches click handlers and shows
 * the welcome, and onResume reloads level info and redraws each button as locked or unlocked. Both
 * dialogs report their dismissal to the presenter through onDialogDismissed. The nested
 * LevelEntryDialog keeps its content in fields that must be set before its view is created.
 */
package com.braririo.android.microcoding.microcoding.level;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.blockly.model.LevelMajor;
import com.braririo.android.microcoding.ActivityLauncher;
import com.braririo.android.microcoding.AppConstants;
import com.braririo.android.microcoding.AppConstants.LevelConstants.LevelId;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.analytics.AnalyticsTracker;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.LevelPresenterBase;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.LevelViewBase;
import com.braririo.android.microcoding.microcoding.model.ModeInfo;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramActivity;

import java.util.HashMap;
import java.util.Map;

public class MicroCodingLevelFragment extends LevelViewBase {
    private static final String TAG = MicroCodingLevelFragment.class.getSimpleName();
    @BindView(R.id.mc_level_1)
    ImageButton mLevel1;
    @BindView(R.id.mc_level_2)
    ImageButton mLevel2;
    @BindView(R.id.mc_level_3)
    ImageButton mLevel3;
    @BindView(R.id.mc_level_4)
    ImageButton mLevel4;
    @BindView(R.id.mc_level_5)
    ImageButton mLevel5;
    @BindView(R.id.mc_level_6)
    ImageButton mLevel6;
    @BindView(R.id.mc_level_7)
    ImageButton mLevel7;
    @BindView(R.id.mc_level_8)
    ImageButton mLevel8;
    @BindView(R.id.mc_level_9)
    ImageButton mLevel9;
    @BindView(R.id.mc_level_10)
    ImageButton mLevel10;
    /**
     * Created once in initView and reused for every level tap; each tap overwrites its name, hint,
     * description and listeners.
     */
    private LevelEntryDialog levelEntryDialog;
    /**
     * A plain instance field that is not written to the saved bundle, so the welcome appears once
     * per fragment instance, on its first onStart.
     */
    private boolean welcomeShown;
    private LevelWelcomeDialog levelWelcomeDialog;
    private DialogInterface.OnDismissListener dismissListener;

    public static MicroCodingLevelFragment newInstance() {
        Log.d(TAG, "newInstance");
        return new MicroCodingLevelFragment();
    }

    @Override
    protected int getLayoutId() {
        Log.d(TAG, "getLayoutResource");
        return R.layout.fragment_micro_coding_level;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewInit");
        // The ImageButton fields stay null until this binding runs, so setupLevelClicks and
        // refreshLevelLocks depend on it.
        ButterKnife.bind(this, view);

        setTitle(getString(R.string.micro_coding_actionbar_level_title));
        getToolbarInner().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getMoreButton().setVisibility(View.GONE);
        getBottomBar().setVisibility(View.GONE);

        levelWelcomeDialog = new LevelWelcomeDialog();
        levelEntryDialog = new LevelEntryDialog();
        // Must come after levelEntryDialog is constructed, because it installs the listener on
        // that instance.
        setupDismissListener();
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Handlers are reattached on every start; setOnClickListener replaces the previous
        // listener, so repeated starts don't stack handlers.
        setupLevelClicks();
        if (!welcomeShown) {
            welcomeShown = true;
            showLevelWelcome();
        }
    }

    /**
     * LevelEntryDialog.onDismiss skips a missing listener, so this must be registered before the
     * entry dialog is dismissed for the presenter to be told.
     */
    private void setupDismissListener() {
        // One listener is shared by all shows of the entry dialog; the null check skips
        // notification when presenter is not set.
        dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");
                if (presenter != null) {
                    ((LevelPresenterBase) presenter).onDialogDismissed();
                }
            }
        };
        levelEntryDialog.setDismissListener(dismissListener);
    }

    private void setupLevelClicks() {
        mLevel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler picks its LevelMajor by LevelId index (for example,
                // LEVEL_3.getIndex() selects that slot of getLevelMajors()) and pairs it with the
                // matching hint image. Buttons disabled by refreshLevelLocks don't deliver these
                // clicks.
                showLevelEntryDialog(
                        ((LevelPresenterBase) presenter).getLevelAll().getLevelMajors()[AppConstants.LevelConstants.LevelId.LEVEL_1.getIndex()],
                        R.drawable.img_mc_level_1);
            }
        });
        mLevel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelEntryDialog(
                        ((LevelPresenterBase) presenter).getLevelAll().getLevelMajors()[AppConstants.LevelConstants.LevelId.LEVEL_2.getIndex()],
                        R.drawable.img_mc_level_2);
            }
        });
        mLevel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelEntryDialog(
                        ((LevelPresenterBase) presenter).getLevelAll().getLevelMajors()[AppConstants.LevelConstants.LevelId.LEVEL_3.getIndex()],
                        R.drawable.img_mc_level_3);
            }
        });
        mLevel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelEntryDialog(
                        ((LevelPresenterBase) presenter).getLevelAll().getLevelMajors()[AppConstants.LevelConstants.LevelId.LEVEL_4.getIndex()],
                        R.drawable.img_mc_level_4);
            }
        });
        mLevel5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelEntryDialog(
                        ((LevelPresenterBase) presenter).getLevelAll().getLevelMajors()[AppConstants.LevelConstants.LevelId.LEVEL_5.getIndex()],
                        R.drawable.img_mc_level_5);
            }
        });
        mLevel6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelEntryDialog(
                        ((LevelPresenterBase) presenter).getLevelAll().getLevelMajors()[AppConstants.LevelConstants.LevelId.LEVEL_6.getIndex()],
                        R.drawable.img_mc_level_6);
            }
        });
    }

    private void showLevelEntryDialog(final LevelMajor levelMajor, int drawable) {
        final Map<String, String> params = new HashMap<>();
        // The same params map, holding Goto_Major with the major number as text, is logged when
        // the dialog is shown and again when Go is pressed.
        params.put("Goto_Major", String.valueOf(levelMajor.getLevelMajor()));
        AnalyticsTracker.logEventWithParams("mc_level_show_entry_dialog", params);
        presenter.sendDescriptionLevelCommand(levelMajor.getDescriptionRobot());
        // show only schedules the transaction, so the setters below still run before onCreateView,
        // where bindViews copies the fields into the views.
        levelEntryDialog.show(getFragmentManager(), "level_entry_dialog");
        levelEntryDialog.setName(levelMajor.getName());
        levelEntryDialog.setHint(ContextCompat.getDrawable(getContext(), drawable));
        levelEntryDialog.setGoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEventWithParams("mc_level_entry_dialog_go", params);
                Log.d(TAG, "onClick playBtnEnterLevel");
                blocklyUtils.playBtnEnterLevel();
                // Dismissing first fires the dismiss listener, which notifies the presenter,
                // before the next activity is launched.
                levelEntryDialog.dismiss();
                startLevel(levelMajor);
            }
        });
        levelEntryDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("mc_level_entry_dialog_close");
                levelEntryDialog.dismiss();
            }
        });
        // Stored like the other fields; text set after the dialog's view exists is not shown until
        // the view is created again.
        levelEntryDialog.setDescription(levelMajor.getDescription());
    }

    private void startLevel(LevelMajor levelMajor) {
        final Map<String, String> params = new HashMap<>();
        params.put("Playing_Major", String.valueOf(levelMajor.getLevelMajor()));
        // Configures the target screen for a level run: level mode on, hint item shown, no file
        // saving, with the chosen LevelMajor attached.
        ModeInfo modeInfo = new ModeInfo();
        modeInfo.setLevelMajor(levelMajor)
                .setLevelMode(true)
                .setHintItemShow(true)
                .setSaveFile(false);
        ActivityLauncher launcher = getBaseActivity().createLauncher(MicroCodingNewProgramActivity.class);
        // The receiving activity has to read the ModeInfo under this same key.
        launcher.putExtra("mc_mode_info", modeInfo);
        launcher.setAnimated(true).start();
    }

    private void showLevelWelcome() {
        Log.d(TAG, "showLevelWelcome");
        AnalyticsTracker.logEvent("mc_level_show_welcome_dialog");
        // A fixed key is sent in place of a level's robot description while the welcome is shown.
        presenter.sendDescriptionLevelCommand("microcoding_Level_Welcome");
        // Set just before every show, so the welcome dialog's listener exists before it can be
        // dismissed.
        levelWelcomeDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");
                if (presenter != null) {
                    ((LevelPresenterBase) presenter).onDialogDismissed();
                }
            }
        });
        levelWelcomeDialog.show(getFragmentManager(), "level_welcom_dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Level info is reloaded first, so isLevelMajorAccessible is queried after each reload
        // when the buttons are redrawn.
        presenter.initLevelInfo();
        refreshLevelLocks();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Logged as an event without parameters when the fragment is destroyed.
        AnalyticsTracker.logEventWithoutParams("mc_home_btn_level");
        super.onDestroy();

    }

    /**
     * Each of the six buttons gets its access state from the presenter and its unlocked art, keyed
     * by the same LevelId index used for clicks.
     */
    private void refreshLevelLocks() {
        updateLevelButton(getContext(), presenter.isLevelMajorAccessible(LevelId.LEVEL_1.getIndex()),
                mLevel1, R.drawable.img_mc_unlock_level_1, LevelId.LEVEL_1.getIndex());
        updateLevelButton(getContext(), presenter.isLevelMajorAccessible(LevelId.LEVEL_2.getIndex()),
                mLevel2, R.drawable.img_mc_unlock_level_2, LevelId.LEVEL_2.getIndex());
        updateLevelButton(getContext(), presenter.isLevelMajorAccessible(LevelId.LEVEL_3.getIndex()),
                mLevel3, R.drawable.img_mc_unlock_level_3, LevelId.LEVEL_3.getIndex());
        updateLevelButton(getContext(), presenter.isLevelMajorAccessible(LevelId.LEVEL_4.getIndex()),
                mLevel4, R.drawable.img_mc_unlock_level_4, LevelId.LEVEL_4.getIndex());
        updateLevelButton(getContext(), presenter.isLevelMajorAccessible(LevelId.LEVEL_5.getIndex()),
                mLevel5, R.drawable.img_mc_unlock_level_5, LevelId.LEVEL_5.getIndex());
        updateLevelButton(getContext(), presenter.isLevelMajorAccessible(LevelId.LEVEL_6.getIndex()),
                mLevel6, R.drawable.img_mc_unlock_level_6, LevelId.LEVEL_6.getIndex());
    }

    private void updateLevelButton(Context context, boolean isUnlocked, ImageButton button,
                                   int unlockResID, int levelID) {
        // A locked button is disabled so it can't open the entry dialog; its image is the unlocked
        // art with a lock overlay.
        button.setEnabled(isUnlocked);
        Drawable target = ContextCompat.getDrawable(context, unlockResID);
        button.setImageDrawable(isUnlocked ? target : getLockedDrawable(context, target, levelID));
    }

    /**
     * Stacks a per-level lock image over the unlocked art; for example, levelID 2 gives the layers
     * [unlocked, img_mc_lock_level_3]. Returns null when the unlocked drawable is null, leaving
     * the button with no image.
     */
    private Drawable getLockedDrawable(Context context, Drawable unlockedDrawable, int levelID) {
        LayerDrawable lockedDrawable;
        if (unlockedDrawable == null) {
            lockedDrawable = null;
        } else {
            Drawable[] layers = new Drawable[2];
            layers[0] = unlockedDrawable;
            // Indices 0 to 5 map to lock images 1 to 6; any other index leaves the top layer
            // unset.
            switch (levelID) {
                case 0:
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.img_mc_lock_level_1);
                    break;
                case 1:
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.img_mc_lock_level_2);
                    break;
                case 2:
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.img_mc_lock_level_3);
                    break;
                case 3:
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.img_mc_lock_level_4);
                    break;
                case 4:
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.img_mc_lock_level_5);
                    break;
                case 5:
                    layers[1] = ContextCompat.getDrawable(context, R.drawable.img_mc_lock_level_6);
                    break;
                default:
                    break;
            }
            lockedDrawable = new LayerDrawable(layers);
        }
        return lockedDrawable;
    }

    @Override
    public void onLevelInfoUpdated() {
        // Uses the description from getLevelAll() rather than from a single major, and only stores
        // it; bindViews decides when it reaches the screen.
        levelEntryDialog.setDescription(presenter.getLevelAll().getDescription());
    }

    /**
     * Description dialog for one level. The owner calls the setters, then bindViews applies the
     * values once in onCreateView, so changing a field after the view exists doesn't update what
     * is shown.
     */
    public static class LevelEntryDialog extends DialogFragment {
        protected View rootView;
        protected RelativeLayout layoutRoot;
        protected RelativeLayout layoutTop;
        protected TextView nameView;
        protected ImageView hintView;
        protected TextView descriptionView;
        protected Button goButton;
        protected Button closeButton;
        private String name;
        private Drawable hint;
        private View.OnClickListener goListener;
        private View.OnClickListener closeListener;
        private String description;
        private DialogInterface.OnDismissListener dismissListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d(TAG, "LevelEntryDialogFragment onCreateView");
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().setGravity(Gravity.CENTER);

            // Inflated with no parent; onResume sizes the window explicitly.
            rootView = inflater.inflate(R.layout.dialog_mc_level_descreption, null);
            layoutRoot = (RelativeLayout) rootView.findViewById(R.id.layout_mc_level_root);
            layoutTop = (RelativeLayout) rootView.findViewById(R.id.layout_mc_level_top);
            nameView = (TextView) rootView.findViewById(R.id.tv_mc_level_name);
            hintView = (ImageView) rootView.findViewById(R.id.iv_mc_level_hint);
            descriptionView = (TextView) rootView.findViewById(R.id.tv_mc_level_description);
            goButton = (Button) rootView.findViewById(R.id.btn_mc_level_go);
            closeButton = (Button) rootView.findViewById(R.id.btn_mc_level_close);

            bindViews();

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Width and height are pixel sizes from dimension resources, and they are applied to
            // the window each time the dialog resumes.
            final int width = getResources().getDimensionPixelSize(R.dimen.dialog_mc_level_description_layout_top_width);
            final int height = getResources().getDimensionPixelSize(R.dimen.dialog_mc_level_description_layout_top_height);
            Log.d(TAG, "width:" + width + " height:" + height);
            Window window = getDialog().getWindow();
            // If the dialog has no window, sizing is skipped and the method returns quietly.
            if (window == null) return;
            // Set layout
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        }

        private void bindViews() {
            // A null field leaves its text or image empty or its button without a handler; no
            // default is supplied.
            nameView.setText(name);
            hintView.setImageDrawable(hint);
            goButton.setOnClickListener(goListener);
            closeButton.setOnClickListener(closeListener);
            descriptionView.setText(description);
            // Lets a long description scroll inside its TextView.
            descriptionView.setMovementMethod(new ScrollingMovementMethod());
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setHint(Drawable hint) {
            this.hint = hint;
        }

        public void setGoListener(View.OnClickListener goListener) {
            this.goListener = goListener;
        }

        public void setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        /**
         * The dismiss listener is called only if it was set before the dismissal.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            Log.d(TAG, "onDismiss");
            super.onDismiss(dialog);
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                // Same remove-then-show pattern as LevelWelcomeDialog, so the one reused instance
                // can be shown on each tap; any exception is printed rather than thrown.
                ft.remove(this);
                ft.commit();
                super.show(manager, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
