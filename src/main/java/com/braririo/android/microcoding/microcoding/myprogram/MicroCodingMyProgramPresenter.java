/*
 * Supplies the saved-program list and reacts to actions on it. queryPrograms reads every MCProgram
 * record from the RxDataStore, keeps those whose file exists on disk, sorts them and waits until
 * the list is ready; getPrograms returns that list. onProgramAction sends a list action either to
 * the view or to deleteProgram. Deleting runs a fixed chain: remove the program and screenshot
 * files with the given name, collect the records whose file is now missing and set their filePath
 * to "0", write them back with addAll, and only when that write completes delete every record with
 * filePath "0" and tell the view the list changed.
 */
package com.braririo.android.microcoding.microcoding.myprogram;

import android.content.Context;
import android.util.Log;

import com.braririo.android.microcoding.data.database.Condition;
import com.braririo.android.microcoding.data.database.RxDataStore;
import com.braririo.android.microcoding.data.model.MCProgram;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.lib.crypto.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MicroCodingMyProgramPresenter extends MicroCodingContract.BaseProgramListPresenter implements ProgramActionListener {
    private static final String TAG = MicroCodingMyProgramPresenter.class.getSimpleName();

    private Context context;
    private RxDataStore dataStore;
    private PreferenceStore settings;

    @Override
    public Collection getPrograms() {
        return queryPrograms();
    }

    public MicroCodingMyProgramPresenter(Context context, RxDataStore dataStore, PreferenceStore settings) {
        Log.d(TAG, "MicroCodingMyProgramPresenter");
        this.context = context;
        this.dataStore = dataStore;
        this.settings = settings;
    }

    /**
     * The pipeline runs on the io scheduler, but blockingGet holds the calling thread until the
     * store query, the per-record file checks and the sort all finish. A record whose file was
     * removed outside the app is left out of the result, but this method does not remove it from
     * the store.
     */
    public List<MCProgram> queryPrograms() {
        return dataStore.where(MCProgram.class).findAll(new Condition.Builder() {
            @Override
            public Condition setup(Condition condition) {
                return condition;
            }
        }).flatMap(new Function<List<MCProgram>, ObservableSource<MCProgram>>() {
            @Override
            public ObservableSource<MCProgram> apply(List<MCProgram> mcPrograms) throws Exception {
                Log.d(TAG, "apply: mcPrograms:" + mcPrograms);
                // Flattens the single query result into one item per record so each can be tested
                // on its own; toList then gathers the records that pass.
                return Observable.fromIterable(mcPrograms);
            }
        }).filter(new Predicate<MCProgram>() {
            @Override
            public boolean test(MCProgram mcProgram) throws Exception {
                Log.d(TAG, "test: mcProgram.getName():" + mcProgram.getName() + "  mcProgram.getFilePath():" + mcProgram.getFilePath() + " mcProgram.getIconIndex():" + mcProgram.getIconIndex());
                // Only records whose filePath names an existing file pass, and getFilePath must
                // return a non-null path here, since new File(null) throws NullPointerException.
                File f = new File(mcProgram.getFilePath());
                Log.d(TAG, "test: file.exists():" + f.exists());
                return f.exists();
            }
        }).toList().map(new Function<List<MCProgram>, List<MCProgram>>() {
            @Override
            public List<MCProgram> apply(List<MCProgram> mcPrograms) throws Exception {
                // Orders by the names' String hashCode, not alphabetically: "a" (97) sorts before
                // "b" (98), yet "b" (98) sorts before "ab" (97*31+98 = 3105). Different names with
                // equal hash codes compare as 0, and Collections.sort is stable, so they keep
                // their query order.
                Collections.sort(mcPrograms, new Comparator<MCProgram>() {
                    @Override
                    public int compare(MCProgram p1, MCProgram p2) {
                        int result;
                        if (p1.getName().hashCode() == p2.getName().hashCode()) {
                            result = 0;
                        } else if (p1.getName().hashCode() > p2.getName().hashCode()) {
                            result = 1;
                        } else {
                            result = -1;
                        }
                        return result;
                    }
                });
                for (MCProgram m : mcPrograms) {
                    Log.d(TAG, "apply: mcProgram.getName():" + m.getName());
                }
                return mcPrograms;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet();
    }

    /**
     * Scans the program directory for an entry whose name equals fileName exactly and returns its
     * path, or null when the directory is null or nothing matches.
     */
    private String findProgramFilePath(String fileName) {
        File programDir = com.google.blockly.utils.FileUtils.getProgramDirectory(context);
        if (programDir != null) {
            File[] files = programDir.listFiles();
            for (File file : files) {
                if (file.getName().equals(fileName)) {
                    Log.d(TAG, "getProgramFilePath:" + file.getPath());
                    return file.getPath();
                }
            }
        }

        return null;
    }

    /**
     * Same scan over the screenshot directory; the screenshot is looked up under the program's own
     * name, so both files share one name.
     */
    private String findScreenshotFilePath(String fileName) {
        File screenshotDir = com.google.blockly.utils.FileUtils.getScreenshotDirectory(context);
        if (screenshotDir != null) {
            File[] files = screenshotDir.listFiles();
            for (File file : files) {
                if (file.getName().equals(fileName)) {
                    Log.d(TAG, "getProgramScreenshotFilePath:" + file.getPath());
                    return file.getPath();
                }
            }
        }

        return null;
    }

    /**
     * A file is deleted only if it is found and still exists. The record cleanup that follows is
     * not limited to this name: every record whose file is missing at that moment gets removed.
     */
    private void deleteProgram(String name) {
        Log.d(TAG, "deleteProgramFile:" + name);
        String filePath = findProgramFilePath(name);
        if (filePath != null) {
            File programFile = new File(findProgramFilePath(name));
            if (programFile.exists()) {
                programFile.delete();
            }
        }

        filePath = findScreenshotFilePath(name);
        if (filePath != null) {
            File programScreenshotFile = new File(findScreenshotFilePath(name));
            if (programScreenshotFile.exists()) {
                programScreenshotFile.delete();
            }
        }
        // findNonExistPrograms blocks until it has its list, so the records passed to
        // addNonExistPrograms already carry filePath "0".
        addNonExistPrograms(findNonExistPrograms());
    }

    /**
     * Same query and flattening as queryPrograms with the file test inverted, so it returns the
     * records whose file is absent, each changed in memory to filePath "0".
     */
    private List<MCProgram> findNonExistPrograms() {
        Log.d(TAG, "setNonExistFileMCProgram: ");
        return dataStore.where(MCProgram.class).findAll(new Condition.Builder() {
            @Override
            public Condition setup(Condition condition) {
                return condition;
            }
        }).flatMap(new Function<List<MCProgram>, ObservableSource<MCProgram>>() {
            @Override
            public ObservableSource<MCProgram> apply(List<MCProgram> mcPrograms) throws Exception {
                Log.d(TAG, "apply: mcPrograms:" + mcPrograms);
                return Observable.fromIterable(mcPrograms);
            }
        }).filter(new Predicate<MCProgram>() {
            @Override
            public boolean test(MCProgram mcProgram) throws Exception {
                File f = new File(mcProgram.getFilePath());
                return !f.exists();
            }
        }).toList().map(new Function<List<MCProgram>, List<MCProgram>>() {
            @Override
            public List<MCProgram> apply(List<MCProgram> mcPrograms) throws Exception {
                // Mark records whose file is gone so they can be deleted by file path
                for (MCProgram m : mcPrograms) {
                    m.setFilePath("0");
                }
                return mcPrograms;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet();
    }

    /**
     * Writes the marked records through the store's addAll on the io scheduler and reports back on
     * the main thread. The completion action is what starts deleteMissingProgramRecords, so the
     * delete never runs before the write finishes; if addAll signals an error, only the error is
     * logged and neither the delete nor the view update happens.
     */
    private void addNonExistPrograms(List<MCProgram> mcPrograms) {
        Log.d(TAG, "addNonExistMCProgram: ");
        for (MCProgram m : mcPrograms) {
            Log.d(TAG, "addNonExistMCProgram: mcProgram.getName():" + m.getName() + "  mcProgram.getFilePath():" + m.getFilePath() + " mcProgram.getIconIndex():" + m.getIconIndex());
        }
        dataStore.where(MCProgram.class)
                .addAll(mcPrograms)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "addNonExistMCProgram run: ");
                    }
                })
                .subscribe(new Consumer<List<MCProgram>>() {
                    @Override
                    public void accept(List<MCProgram> mcPrograms) throws Exception {
                        Log.d(TAG, "accept: mcPrograms:" + mcPrograms);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "Failed to add program:" + throwable);
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Log.v(TAG, "Finished adding program");
                        deleteMissingProgramRecords();
                    }
                });
    }

    /**
     * Deletes every record whose filePath equals "0", which matches the records just written by
     * addNonExistPrograms. On completion it casts the presenter's view to BaseMicroCodingFragment
     * and calls onProgramsUpdated, so the attached view must be of that type or a
     * ClassCastException is thrown on the main thread.
     */
    private void deleteMissingProgramRecords() {
        Log.d(TAG, "deleteMCProgramDb: ");
        dataStore.where(MCProgram.class)
                .deleteAll(new Condition.Builder() {
                    @Override
                    public Condition setup(Condition condition) {
                        return condition.equalTo("filePath", "0");
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isDeleteSuccess) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.errorWithThrowable("Failed to delete program", throwable);
                    }

                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.verbose("Finished delete program");
                        ((MicroCodingContract.BaseMicroCodingFragment) view).onProgramsUpdated();
                    }
                });
    }

    /**
     * Action codes: 0 opens the named program with its icon, 1 deletes it, and 2 uploads it when
     * the alreadyLoggedIn setting is true and otherwise asks the view to require login; any other
     * code does nothing.
     */
    @Override
    public void onProgramAction(String name, int action, int iconIndex) {
        Log.d(TAG, "onItemClick type:" + action + " name:" + name);
        switch (action) {
            case 0:
                view.openProgram(name, iconIndex);
                break;
            case 1:
                deleteProgram(name);
                break;
            case 2:
                if (settings.get(SettingKey.alreadyLoggedIn)) {
                    view.uploadProgram(name);
                } else {
                    view.requireLogin();
                }
                break;
        }
    }
}
