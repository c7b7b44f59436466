/*
 * Pairs abstract view and presenter classes for each screen. Most views extend
 * BasePresenterFragment or MicroCodingFragment typed on their presenter, and each presenter
 * extends BasePresenter typed on a view declared here, so the two classes of a pair name each
 * other. Presenters declare loads and actions (sign-in, topics, programs, uploads, level info,
 * OAuth pages), and views declare the methods for showing results, progress and navigation. Views
 * built on MicroCodingFragment also get the play-button controller that fragment obtains in
 * onCreate. Being nested in an interface, every class here is implicitly public and static.
 */
package com.braririo.android.microcoding.microcoding;

import android.graphics.drawable.Drawable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.blockly.model.LevelAll;
import com.braririo.android.microcoding.BasePresenter;
import com.braririo.android.microcoding.BasePresenterFragment;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.model.MCProgram;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;
import com.braririo.lib.microcodingserviceclient.model.Subject;
import com.braririo.lib.nuwaoauthjavaclient.NuwaOAuthWebViewClient;
import com.braririo.lib.nuwaoauthjavaclient.view.NuwaOAuthWebView;

import java.util.Collection;
import java.util.List;

public interface MicroCodingContract {

    /**
     * View half of the sign-in pair; onLoginFail takes an image name rather than a message text.
     */
    abstract class MicroCodingBaseFragment2 extends BasePresenterFragment<MicroCodingBasePresenter2> {
        public abstract void hideLoading();

        public abstract void onLoginFail(String imageName);
    }

    abstract class MicroCodingBasePresenter2 extends BasePresenter<MicroCodingBaseFragment2> {
        /**
         * The Task type is written fully qualified here instead of imported.
         */
        public abstract void handleSignInResult(com.google.android.gms.tasks.Task<GoogleSignInAccount> completedTask);

        public abstract void startSignIn();
    }

    /**
     * Extends MicroCodingFragment rather than BasePresenterFragment, so it also carries the
     * play-button controller.
     */
    abstract class MicroCodingContactFragment extends MicroCodingFragment<MicroCodingBasePresenter> {
        public abstract void onConnectionChanged();

        public abstract void onContactSelected(Contact contact);
    }

    /**
     * Declares its own sendQuitCommand, separate from the one HomeKeyAwareActivity declares for
     * activities.
     */
    abstract class MicroCodingBasePresenter extends BasePresenter<MicroCodingContactFragment> {

        public abstract void sendQuitCommand();

        public abstract void handleSettingsChange();
    }

    /**
     * Presenter for BlockLevelViewBase; the placeholder methods are declared apart from loadTopics
     * and loadPrograms, so an implementation can show placeholders before real data arrives.
     */
    abstract class BasePresenter2 extends BasePresenter<BlockLevelViewBase> {
        public abstract void loadTopics();

        public abstract void loadPrograms();

        public abstract void checkLogin();

        public abstract void showPlaceholderTopics();

        public abstract void showPlaceholderPrograms();
    }

    abstract class BlockLevelViewBase extends MicroCodingFragment<BasePresenter2> {
        /**
         * Each list comes with a boolean flag, so the view learns both the items and a second
         * state in one call.
         */
        public abstract void showTopics(List<Subject> subjects, boolean activeSubject);

        public abstract void showPrograms(List<ProjectSummary> summaryList, boolean activeProgram);

        public abstract void hideRefreshing();

        public abstract void hideActionButton();

        public abstract void showDownloading();

        public abstract void hideDownloadProgress();
    }

    /**
     * Despite its name this is a view: it extends MicroCodingFragment, and
     * MicroCodingPresenterBase is its presenter.
     */
    abstract class BlockLevelPresenterBase extends MicroCodingFragment<MicroCodingPresenterBase> {
        public abstract void showPrograms(List<ProjectSummary> projectSummarys, boolean isEditMode);

        public abstract void showDownloading();

        public abstract void hideDownloading();

        public abstract void hideRefreshing();

        public abstract void showMoreOptions();
    }

    /**
     * This is the presenter for BlockLevelPresenterBase. Its loads mirror BasePresenter2 but
     * serve a different view.
     */
    abstract class MicroCodingPresenterBase extends BasePresenter<BlockLevelPresenterBase> {
        public abstract void showLoadingPlaceholders();

        public abstract void loadUploadedPrograms();

        public abstract void delete();
    }

    abstract class ScanQrPresenterBase extends BasePresenter<ScanQrViewBase> {
        /**
         * A nested interface, so implementers refer to it as
         * ScanQrPresenterBase.OnConnectedCallback.
         */
        public interface OnConnectedCallback {
            void onConnected();
        }

        /**
         * Callers can only ask whether a network exists (isNetworkAvailable) or wait for
         * OnConnectedCallback.
         */
        public abstract void loadUserProfile(OnConnectedCallback callback);

        public abstract boolean isNetworkAvailable();

        /**
         * Takes the raw result string; parsing it is left to the implementation.
         */
        public abstract void saveOAuthInfo(String result);

        /**
         * Both loadAuthPage and showAuthPage need the OAuth client and its web view from the
         * caller, so the view must own both.
         */
        public abstract void loadAuthPage(NuwaOAuthWebViewClient nuwaOAuthJavaClient, NuwaOAuthWebView nuwaOAuthWebView);

        public abstract void showAuthPage(NuwaOAuthWebViewClient nuwaOAuthJavaClient, NuwaOAuthWebView nuwaOAuthWebView);

    }

    /**
     * Declares no methods of its own and only pairs this view type with ScanQrPresenterBase.
     */
    abstract class ScanQrViewBase extends BasePresenterFragment<ScanQrPresenterBase> {

    }

    abstract class LevelViewBase extends MicroCodingFragment<LevelPresenterBase> {
        public abstract void onLevelInfoUpdated();
    }

    abstract class LevelPresenterBase extends BasePresenter<LevelViewBase> {
        /**
         * The level is a plain int; no range is set at this level of the contract.
         */
        public abstract boolean isLevelMajorAccessible(int level);

        public abstract void initLevelInfo();

        public abstract void onDialogDismissed();

        /**
         * Returns the Blockly LevelAll model to the view.
         */
        public abstract LevelAll getLevelAll();

        public abstract void sendDescriptionLevelCommand(String program_name);
    }

    abstract class BaseTopicFragment extends BasePresenterFragment<BaseTopicPresenter> {
        public abstract void openPage(String title, String toolboxText);

        public abstract void showTopics(List<Subject> runnableSubject);
    }

    abstract class BaseTopicPresenter extends BasePresenter<BaseTopicFragment> {
        public abstract void setItemName(String program_name);

        public abstract void loadTopics();
    }

    /**
     * Typed on BaseLoginNavigator, which despite its name is the presenter of this pair, since it
     * extends BasePresenter.
     */
    abstract class BasePreLoginFragment extends BasePresenterFragment<BaseLoginNavigator> {


        public abstract void showLoginPage();

        public abstract void openLoginPage();

        public abstract void onSkipLogin();
    }

    abstract class BaseLoginNavigator extends BasePresenter<BasePreLoginFragment> {
        public abstract void onLoginAction(int requestCode);
    }

    /**
     * This fragment is paired with BaseAgreementPresenter, and that presenter declares the
     * reminder flag and the agreement step.
     */
    abstract class BasePrivacyFragment extends BasePresenterFragment<BaseAgreementPresenter> {
        public abstract void startUpload(String uploadAgreement, String sourceCodeUse);
    }

    /**
     * setItemName here takes privacy text; BaseTopicPresenter and ProgramPresenterBase declare a
     * method of the same name with a different argument.
     */
    abstract class BaseAgreementPresenter extends BasePresenter<BasePrivacyFragment> {
        public abstract void setItemName(String privacyTxt);

        public abstract void setRemind(boolean loadAgreementFailed);

        public abstract void agree();
    }

    abstract class BaseMicroCodingFragment extends MicroCodingFragment<BaseProgramListPresenter> {
        public abstract void onProgramsUpdated();

        public abstract void requireLogin();

        public abstract void openProgram(String name, int position);

        public abstract void uploadProgram(String name);
    }

    /**
     * The wildcard return type lets callers read MCProgram items but not add to the collection.
     */
    abstract class BaseProgramListPresenter extends BasePresenter<BaseMicroCodingFragment> {
        public abstract Collection<? extends MCProgram> getPrograms();
    }

    /**
     * Presenter for BaseMicroCodingFragment2, declared before the view it serves.
     */
    abstract class BaseNewProgramPresenter extends BasePresenter<BaseMicroCodingFragment2> {
        public abstract String randomName(String[] keys, String[] values);

        public abstract int getIconIndex();

        public abstract void setIconIndex(int screenOrientation);

        public abstract void onNameSubmitted(String templateName);
    }

    abstract class BaseMicroCodingFragment2 extends MicroCodingFragment<BaseNewProgramPresenter> {
        public abstract void showEmptyNameToast();

        public abstract void openProgramEditor(String s);
    }

    /**
     * BaseUserPresenter and BaseLogoutPresenter both declare getContact, each for its own view.
     */
    abstract class BaseUserPresenter extends BasePresenter<BaseUserFragment> {
        public abstract void saveUser(Contact contact);

        public abstract Contact getContact();

        public abstract void refreshUser();
    }

    abstract class BaseUserFragment extends BasePresenterFragment<BaseUserPresenter> {
        public abstract void refreshViews();

        public abstract void goBack();
    }

    abstract class BaseLogoutPresenter extends BasePresenter<BaseUserInfoFragment> {
        public abstract void updateUser(Contact contact);

        public abstract Contact getContact();

        public abstract void logout();
    }

    abstract class BaseUserInfoFragment extends BasePresenterFragment<BaseLogoutPresenter> {
        public abstract void toggleEditMode();

        public abstract void refreshViews();
    }

    /**
     * Typed on Object rather than a presenter declared in this contract, and declares no methods.
     */
    abstract class MicroCodingBaseFragment extends BasePresenterFragment<Object> {
    }

    abstract class BaseMicroCodingPresenter extends BasePresenter<BaseFragment> {
        /**
         * String is final, so this wildcard admits only String elements; it still keeps callers
         * from adding to the collection.
         */
        public abstract Collection<? extends String> getChoiceNames();

        public abstract int getIconIndex();

        public abstract int[] getChoiceIcons();
    }

    abstract class BaseFragment extends MicroCodingFragment<BaseMicroCodingPresenter> {
        public abstract void onProgramsUpdated();

        public abstract void openProgramWithMode(String title, String workspaceFile);
    }

    /**
     * Extends BasePresenterFragment directly, so unlike the MicroCodingFragment views it has no
     * play-button controller.
     */
    abstract class ProgramViewBase extends BasePresenterFragment<ProgramPresenterBase> {
        public abstract void showUploading();

        public abstract void showUploadHint();

        public abstract void resetUploadButton();

        public abstract void showProgram(MCProgram program);
    }

    abstract class ProgramPresenterBase extends BasePresenter<ProgramViewBase> {

        public abstract void setUploadType(String name);

        public abstract void uploadProgram();

        public abstract void setItemName(String name);

        public abstract void loadProgram();

        /**
         * Hands the view the preference store, which is read with SettingKey constants.
         */
        public abstract PreferenceStore getSettings();

        public abstract Drawable getScreenshot();
    }
}
