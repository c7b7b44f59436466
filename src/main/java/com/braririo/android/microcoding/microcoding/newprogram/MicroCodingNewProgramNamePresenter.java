/*
 * Handles the name screen of a new program. A submitted name is turned back if empty; otherwise it
 * is kept or given the lowest number suffix that no stored program uses, saved as a program record
 * with the current icon index, and passed to the view's openProgramEditor. The icon index lives in
 * a field that setIconIndex and the icon list's onProgramAction write and that saveProgram reads.
 * The name lookup runs on the io scheduler, and its result and the save's outcome are handled on
 * the main thread.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.content.Context;
import android.util.Log;

import com.braririo.android.microcoding.data.database.Condition;
import com.braririo.android.microcoding.data.database.RxDataStore;
import com.braririo.android.microcoding.data.model.MCProgram;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BaseMicroCodingFragment2;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BaseNewProgramPresenter;
import com.braririo.android.microcoding.microcoding.myprogram.ProgramActionListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public class MicroCodingNewProgramNamePresenter extends BaseNewProgramPresenter implements ProgramActionListener {

    private static final String TAG = MicroCodingNewProgramNamePresenter.class.getName();

    private RxDataStore dataStore;
    private Context context;
    private int iconIndex;

    public MicroCodingNewProgramNamePresenter(Context context, RxDataStore dataStore){
        Log.d(TAG,"MicroCodingNewProgramPresenter");
        this.context = context;
        this.dataStore = dataStore;
    }

    @Override
    public void onNameSubmitted(String name) {
        Log.d(TAG, "title:" + name);

        // An empty name goes back to the view, which shows a toast and re-enables back; a name of
        // only spaces is not empty and goes on to be resolved.
        if(name.isEmpty()) {
            view.showEmptyNameToast();
        } else {
            resolveUniqueName(name);
        }
    }

    /**
     * Finds the first of name, name1, name2, ... that no stored program name equals
     * and stores a program under it.
     */
    private void resolveUniqueName(final String name) {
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
                        // Runs on the io thread because of subscribeOn below; the stored list is
                        // scanned once for every candidate tried.
                        List<MCProgram> mcPrograms = (List<MCProgram>) o;
                        Log.d(TAG, "apply: mcPrograms.size():" + mcPrograms.size());

                        String result = name;
                        int result_index = 0;
                        // Same bound as in the other presenter: each stored name equals at most
                        // one of the size+1 candidates, so one is always free.
                        for (int i = 0; i <= mcPrograms.size(); i++) {
                            boolean contains = false;
                            for (MCProgram mcProgram : mcPrograms) {
                                // Candidate 0 is the bare name and candidate k is name plus k, so
                                // with "PearCat" and "PearCat1" stored the loop stops at
                                // "PearCat2".
                                String input = result_index == 0 ? name : name + result_index;
                                // Exact match, so "Apple" is blocked only by a stored name that
                                // equals it.
                                if (mcProgram.getName().equals(input))
                                    contains = true;
                            }
                            if (!contains) {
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
                // Delivered on the main thread because of observeOn, so saveProgram is started
                // from there.
                String result = (String) o;

                Log.d(TAG, "accept: result:" + result);
                saveProgram(result);
            }
        });
    }
    private void saveProgram(final String result) {
        MCProgram mcProgram = new MCProgram();
        mcProgram.setId(UUID.randomUUID().toString());
        mcProgram.setName(result);
        // The path joins the program directory and the resolved name with a slash.
        mcProgram.setFilePath(com.google.blockly.utils.FileUtils.getProgramDirectory(context).getPath() + "/" + result);
        // The icon is read from the field at save time, so it is whatever the last tap or
        // setIconIndex call left there.
        mcProgram.setIconIndex(iconIndex);

        Log.d(TAG, "addMCProgram mcProgram.getName():" + mcProgram.getName() +
                " mcProgram.getFilePath():" + mcProgram.getFilePath() +
                " mcProgram.getIconIndex():" + mcProgram.getIconIndex());

        dataStore.where(MCProgram.class)
                .add(mcProgram)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        MCProgram mcProgram = (MCProgram) o;
                        Log.d(TAG, "accept mcProgram:" + mcProgram);
                        // The editor opens only after the add succeeds and only while a view is
                        // set; it gets the resolved name, not the typed one.
                        if (view != null) {
                            ((BaseMicroCodingFragment2) view).openProgramEditor(result);
                        }
                    }
                }, new Consumer() {
                    // Errors are only logged; the view is not called.
                    @Override
                    public void accept(Object o) throws Exception {
                        Throwable throwable = (Throwable) o;
                        Log.d(TAG, "accept throwable: " + throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "run: ");
                    }
                });
    }

    @Override
    public String randomName(String[] fruits, String[] animals) {

        // Fruit and animal are drawn independently and joined with no separator; both arrays must
        // be non-empty, since nextInt(0) throws.
        int fruitIndex = new Random().nextInt(fruits.length);
        int animalIndex = new Random().nextInt(animals.length);
        return fruits[fruitIndex] + animals[animalIndex];
    }

    @Override
    public int getIconIndex() {
        return iconIndex;
    }

    @Override
    public void onProgramAction(String title, int position, int iconResId) {
        // The tapped item's icon resource id becomes the icon index saved with the next program;
        // title and position are not used.
        iconIndex = iconResId;
    }

    @Override
    public void setIconIndex(int iconIndex) {
        // The fragment passes 0 while building its icon list, so a program saved without a tap
        // gets icon 0.
        this.iconIndex = iconIndex;
    }

}
