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
import com.braririo.lib.nuwaoauthjavaclient.NuwaOAuthJavaClient;
import com.braririo.lib.nuwaoauthjavaclient.view.NuwaOAuthWebView;

import java.util.Collection;
import java.util.List;

/**
 * Each screen is a view and presenter pair. The view is typed by its presenter and the presenter
 * by its view, so changing one side means changing its partner too.
 */
public interface MicroCodingContract {

    abstract class MicroCodingBaseFragment2 extends BasePresenterFragment<MicroCodingBasePresenter2> {
        public abstract void onSignInFinished();

        public abstract void showImage(String imageName);
    }

    abstract class MicroCodingBasePresenter2 extends BasePresenter<MicroCodingBaseFragment2> {
        public abstract void handleSignInResult(com.google.android.gms.tasks.b<GoogleSignInAccount> completedTask);

        public abstract void signIn();
    }

    /**
     * Views built on MicroCodingFragment get blocklyUtils and the silent showToast. Views built
     * directly on BasePresenterFragment get neither.
     */
    abstract class MicroCodingContactFragment extends MicroCodingFragment<MicroCodingBasePresenter> {
        public abstract void showContacts();

        public abstract void showContact(Contact contact);
    }

    abstract class MicroCodingBasePresenter extends BasePresenter<MicroCodingContactFragment> {

        public abstract void loadContacts();

        public abstract void syncContacts();
    }

    abstract class BasePresenter2 extends BasePresenter<BlockLevelViewBase> {
        public abstract void loadSubjects();

        public abstract void loadProjects();

        public abstract void refreshSubjects();

        public abstract void refreshProjects();

        public abstract void cancelLoading();
    }

    abstract class BlockLevelViewBase extends MicroCodingFragment<BasePresenter2> {
        public abstract void showSubjects(List<Subject> subjects, boolean activeSubject);

        public abstract void showProjects(List<ProjectSummary> summaryList, boolean activeProgram);

        public abstract void showEmptySubjects();

        public abstract void showEmptyProjects();

        public abstract void showLoading();

        public abstract void hideLoading();
    }

    /**
     * Despite its name, this is a fragment (the view side), paired with MicroCodingPresenterBase.
     */
    abstract class BlockLevelPresenterBase extends MicroCodingFragment<MicroCodingPresenterBase> {
        public abstract void showProjects(List<ProjectSummary> projectSummarys, boolean isEditMode);

        public abstract void showLoading();

        public abstract void hideLoading();

        public abstract void showEmptyProjects();

        public abstract void showLoadFailed();
    }

    /**
     * This is the presenter for BlockLevelPresenterBase. Its loadProjects and refreshProjects
     * mirror BasePresenter2 but serve a different view.
     */
    abstract class MicroCodingPresenterBase extends BasePresenter<BlockLevelPresenterBase> {
        public abstract void loadProjects();

        public abstract void refreshProjects();

        public abstract void deleteProjects();
    }

    abstract class ScanQrPresenterBase extends BasePresenter<ScanQrViewBase> {
        public interface OnConnectedCallback {
            void onConnected();
        }

        /**
         * Callers can only ask whether a connection exists (isConnected) or wait for
         * OnConnectedCallback.
         */
        public abstract void setOnConnectedCallback(OnConnectedCallback callback);

        public abstract boolean isConnected();

        public abstract void handleScanResult(String result);

        /**
         * Both authorize and refreshAuthorization need the OAuth client and its web view from the
         * caller, so the view must own both.
         */
        public abstract void authorize(NuwaOAuthJavaClient nuwaOAuthJavaClient, NuwaOAuthWebView nuwaOAuthWebView);

        public abstract void refreshAuthorization(NuwaOAuthJavaClient nuwaOAuthJavaClient, NuwaOAuthWebView nuwaOAuthWebView);

    }

    /**
     * This declares nothing of its own. Its only tie to ScanQrPresenterBase is the generic type.
     */
    abstract class ScanQrViewBase extends BasePresenterFragment<ScanQrPresenterBase> {

    }

    abstract class LevelViewBase extends MicroCodingFragment<LevelPresenterBase> {
        public abstract void showLevels();
    }

    abstract class LevelPresenterBase extends BasePresenter<LevelViewBase> {
        public abstract boolean isLevelUnlocked(int level);

        public abstract void loadLevels();

        public abstract void saveLevels();

        public abstract LevelAll getLevelAll();

        public abstract void openProgram(String program_name);
    }

    abstract class BaseTopicFragment extends BasePresenterFragment<BaseTopicPresenter> {
        public abstract void showToolbox(String title, String toolboxText);

        public abstract void showSubjects(List<Subject> runnableSubject);
    }

    abstract class BaseTopicPresenter extends BasePresenter<BaseTopicFragment> {
        public abstract void openProgram(String program_name);

        public abstract void loadSubjects();
    }

    /**
     * BaseLoginNavigator is the presenter for this fragment, despite its name.
     */
    abstract class BasePreLoginFragment extends BasePresenterFragment<BaseLoginNavigator> {


        public abstract void showLogin();

        public abstract void showLoading();

        public abstract void hideLoading();
    }

    abstract class BaseLoginNavigator extends BasePresenter<BasePreLoginFragment> {
        public abstract void startLogin(int requestCode);
    }

    /**
     * This fragment is paired with BaseAgreementPresenter, and that presenter declares the
     * load-failure flag and the loading methods.
     */
    abstract class BasePrivacyFragment extends BasePresenterFragment<BaseAgreementPresenter> {
        public abstract void showAgreement(String uploadAgreement, String sourceCodeUse);
    }

    abstract class BaseAgreementPresenter extends BasePresenter<BasePrivacyFragment> {
        public abstract void loadPrivacy(String privacyTxt);

        public abstract void setLoadAgreementFailed(boolean loadAgreementFailed);

        public abstract void loadAgreement();
    }

    /**
     * The numeric suffix does not follow the partner's name: this one pairs with
     * BaseProgramListPresenter, while BaseMicroCodingFragment2 pairs with BaseNewProgramPresenter.
     */
    abstract class BaseMicroCodingFragment extends MicroCodingFragment<BaseProgramListPresenter> {
        public abstract void showEmpty();

        public abstract void refreshPrograms();

        public abstract void updateProgram(String name, int position);

        public abstract void openProgram(String name);
    }

    abstract class BaseProgramListPresenter extends BasePresenter<BaseMicroCodingFragment> {
        public abstract Collection<? extends MCProgram> getPrograms();
    }

    abstract class BaseNewProgramPresenter extends BasePresenter<BaseMicroCodingFragment2> {
        /**
         * Keys and values arrive as two separate arrays, so callers pass them in matching order.
         */
        public abstract String buildQuery(String[] keys, String[] values);

        public abstract int getScreenOrientation();

        public abstract void setScreenOrientation(int screenOrientation);

        public abstract void loadTemplate(String templateName);
    }

    abstract class BaseMicroCodingFragment2 extends MicroCodingFragment<BaseNewProgramPresenter> {
        public abstract void showTemplates();

        public abstract void openTemplate(String s);
    }

    /**
     * BaseUserPresenter and BaseLogoutPresenter each hold their own Contact for different views,
     * and setting one does not set the other.
     */
    abstract class BaseUserPresenter extends BasePresenter<BaseUserFragment> {
        public abstract void setContact(Contact contact);

        public abstract Contact getContact();

        public abstract void loadContact();
    }

    abstract class BaseUserFragment extends BasePresenterFragment<BaseUserPresenter> {
        public abstract void showUser();

        public abstract void showUserError();
    }

    abstract class BaseLogoutPresenter extends BasePresenter<BaseUserInfoFragment> {
        public abstract void setContact(Contact contact);

        public abstract Contact getContact();

        public abstract void logout();
    }

    abstract class BaseUserInfoFragment extends BasePresenterFragment<BaseLogoutPresenter> {
        public abstract void showLoggedOut();

        public abstract void showUserInfo();
    }

    /**
     * Typed with Object, this fragment has no presenter contract.
     */
    abstract class BaseSimpleFragment extends BasePresenterFragment<Object> {
    }

    /**
     * This is the presenter for BaseFragment. The generic names pair by their type parameters
     * only.
     */
    abstract class BaseMicroCodingPresenter extends BasePresenter<BaseFragment> {
        public abstract Collection<? extends String> getFilePaths();

        public abstract int getCount();

        public abstract int[] getImageResources();
    }

    abstract class BaseFragment extends MicroCodingFragment<BaseMicroCodingPresenter> {
        public abstract void refresh();

        public abstract void openFile(String filePath, String title);
    }

    /**
     * This view builds directly on BasePresenterFragment, so it has no blocklyUtils.
     */
    abstract class ProgramViewBase extends BasePresenterFragment<ProgramPresenterBase> {
        public abstract void showLoading();

        public abstract void updateView();

        public abstract void hideLoading();

        public abstract void showProgram(MCProgram program);
    }

    abstract class ProgramPresenterBase extends BasePresenter<ProgramViewBase> {

        public abstract void removeProgram(String name);

        public abstract void refreshPrograms();

        public abstract void openProgram(String name);

        public abstract void loadPrograms();

        /**
         * The view reaches settings and the icon through the presenter rather than holding them
         * itself.
         */
        public abstract PreferenceStore getPreferenceStore();

        public abstract Drawable getIconDrawable();
    }
}
