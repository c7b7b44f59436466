/*
 * Backs the program choice screen. Construction copies the programs listed in the assets'
 * preload.json into the default program directory, and the choice names and icons come from
 * resource arrays. A tapped choice either makes the view refresh through onProgramsUpdated or has
 * its title turned into a free program name, which is saved with the tapped icon and passed to the
 * view's openProgramWithMode. The name lookup runs on the io scheduler, and the save and the view
 * call follow on the main thread. The iconIndex field links the tap, the lookup and the save.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.database.Condition;
import com.braririo.android.microcoding.data.database.RxDataStore;
import com.braririo.android.microcoding.data.model.MCProgram;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BaseMicroCodingPresenter;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BaseFragment;
import com.braririo.android.microcoding.microcoding.model.PreLoadAllInfo;
import com.braririo.android.microcoding.microcoding.model.PreLoadInfo;
import com.braririo.android.microcoding.microcoding.myprogram.ProgramActionListener;
import com.braririo.android.microcoding.utils.JsonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class MicroCodingNewProgramPresenter extends BaseMicroCodingPresenter implements ProgramActionListener{
    private static final String TAG = MicroCodingNewProgramPresenter.class.getSimpleName();
    private RxDataStore dataStore;
    private Context context;
    private int iconIndex;

    public MicroCodingNewProgramPresenter(Context context, RxDataStore dataStore){
        Log.d(TAG,"MicroCodingNewProgramPresenter");
        this.context = context;
        this.dataStore = dataStore;
        // Preloading runs synchronously inside the constructor, so asset reads and file writes
        // happen on the thread that creates the presenter.
        loadPreloadData();
    }

    private void loadPreloadData() {

        // Get Preload json
        Type preLoadInfoType = new TypeToken<PreLoadAllInfo>(){}.getType();
        Log.d(TAG, "preLoadData: " + context.getResources().getString(R.string.micro_coding_level_all));
        PreLoadAllInfo preLoadInfoList = null;
        try {
            // The asset folder is named by the micro_coding_level_all string, and its preload.json
            // is parsed into a PreLoadAllInfo holding the entries to copy.
            InputStream is = context.getAssets().open(context.getResources().getString(R.string.micro_coding_level_all) + "/preload.json");
            preLoadInfoList = new Gson().fromJson(JsonUtils.readStream(is), preLoadInfoType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Write Preload to file
        File file = com.google.blockly.utils.FileUtils.getDefaultProgramDirectory(context);
        for (PreLoadInfo preLoadInfo : preLoadInfoList.getPreLoadInfo()) {
            // Each entry is written to a file named after the entry, inside the directory from
            // getDefaultProgramDirectory.
            File dataRoot = new File(file, preLoadInfo.getName());
            Log.d(TAG, "file.toString()):" +  dataRoot.toString());
            try {
                // The asset is opened and read once here for the log and again below for writing.
                Log.d(TAG, "convertInputStreamToString(mContext.getAssets().open(preLoadInfo.getPath())):" +  JsonUtils.readStream(context.getAssets().open(preLoadInfo.getPath())));
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // An I/O failure for one entry is printed and the loop moves on to the next entry.
                writeFile(dataRoot.toString(), JsonUtils.readStream(context.getAssets().open(preLoadInfo.getPath())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeFile(String fileName, String content) throws IOException {
        // FileOutputStream truncates an existing file, so each construction overwrites the copies
        // with the asset content; getBytes uses the platform default charset.
        FileOutputStream fos = new FileOutputStream(fileName);
        fos.write(content.getBytes());
        fos.close();
    }


    @Override
    public Collection<? extends String> getChoiceNames() {
        // The names are copied into a new ArrayList, so callers get a list they can change without
        // touching the resource array.
        String[] choiceNames = context.getResources().getStringArray(R.array.img_mc_program_choice_name);
        List<String> adapterList = new ArrayList<>();
        adapterList.addAll(Arrays.asList(choiceNames));
        return adapterList;
    }

    @Override
    public int[] getChoiceIcons() {
        return getResourceIds(R.array.img_mc_program_choice);
    }

    /**
     * Resolves each entry of a typed array to its resource id, using 0 for entries that are not
     * references, and returns null for array id 0; the typed array is recycled once read.
     */
    private int[] getResourceIds(int resArray) {
        int[] result;
        // This is allowed.
        if (resArray == 0) {
            result = null;
        } else {
            TypedArray typedArray = context.getResources()
                    .obtainTypedArray(resArray);
            result = new int[typedArray.length()];

            for (int i = 0; i < typedArray.length(); ++i) {
                result[i] = typedArray.getResourceId(i,  /* default value= */ 0);
            }
            typedArray.recycle();
        }

        return result;
    }

    @Override
    public void onProgramAction(String title, int position, int iconResId) {
        // A title equal to the micro_coding_my_program_new string opens the name screen and
        // stores nothing.
        if(title.equals(context.getString(R.string.micro_coding_my_program_new))) {
            // No program is stored on this path and iconIndex keeps its previous value.
            view.onProgramsUpdated();
        } else {
            // Stored before the asynchronous lookup; resolveUniqueName captures it so a second
            // action before the save does not change the icon that gets saved.
            iconIndex = iconResId;
            resolveUniqueName(title);
        }
    }

    /**
     * Finds the first of name, name1, name2, ... that no stored program name equals,
     * stores a program under it and reports it to the view.
     */
    private void resolveUniqueName(final String name) {
        final int icon = iconIndex;
        // The builder returns the condition unchanged, so the lookup adds no restriction.
        dataStore.where(MCProgram.class).findAll(new Condition.Builder() {
            @Override
            public Condition setup(Condition condition) {
                return condition;
            }
        })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        // Runs on the io thread; with n stored programs, up to n+1 candidates are
                        // each checked against all n names.
                        List<MCProgram> mcPrograms = (List<MCProgram>) o;
                        Log.d(TAG, "apply: mcPrograms.size():" + mcPrograms.size());

                        String result = name;
                        int result_index = 0;
                        // Checks up to size+1 candidates. Each stored name blocks at most one
                        // of them, so one candidate is always free.
                        for (int i = 0; i <= mcPrograms.size(); i++) {
                            boolean contains = false;
                            for (MCProgram mcProgram : mcPrograms) {
                                String input = result_index == 0 ? name : name + result_index;
                                // Equality test: with "Apple" and "Apple1" stored, the result is
                                // "Apple2".
                                if (mcProgram.getName().equals(input))
                                    contains = true;
                            }
                            if (!contains) {
                                // Candidate 0 is the bare name and candidate k appends k with no
                                // separator, so "Apple" with index 3 becomes "Apple3".
                                result = result_index == 0 ? name : name + result_index;
                                break;
                            }
                            result_index++;
                        }
                        return result;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                String result = (String) o;

                Log.d(TAG, "accept: result:" + result);
                // saveProgram reads the field, so this action's captured icon is written back
                // first even if a later tap changed it.
                iconIndex = icon;
                // The view is told to open the program right after the add is started, not when it
                // completes; it gets the resolved name and the original title.
                saveProgram(result);
                ((BaseFragment) view).openProgramWithMode(result, name);

            }
        });
    }
    private void saveProgram(String result) {
        MCProgram mcProgram = new MCProgram();
        mcProgram.setId(UUID.randomUUID().toString());
        mcProgram.setName(result);
        // The path joins the program directory and the resolved name with a slash.
        mcProgram.setFilePath(com.google.blockly.utils.FileUtils.getProgramDirectory(context).getPath() + "/" + result);
        // Uses the icon restored in resolveUniqueName just before this call.
        mcProgram.setIconIndex(iconIndex);

        Log.d(TAG, "addMCProgram mcProgram.getName():" + mcProgram.getName() +
                " mcProgram.getFilePath():" + mcProgram.getFilePath() +
                " mcProgram.getIconIndex():" + mcProgram.getIconIndex());

        // Success and completion are only logged and nothing reaches the view from this
        // subscription; errors are logged at error level.
        dataStore.where(MCProgram.class)
                .add(mcProgram)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        MCProgram mcProgram = (MCProgram) o;
                        Log.d(TAG, "accept mcProgram:" + mcProgram);

                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Throwable throwable = (Throwable) o;
                        Log.e(TAG, "accept throwable: " + throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "run: ");
                    }
                });
    }

    @Override
    public int getIconIndex() {
        // Holds the icon of the latest onProgramAction, or of the last lookup to finish once its
        // subscriber writes its captured icon back.
        return iconIndex;
    }
}
