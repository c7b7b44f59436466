/*
 * Exercises RealmDataStore with the same calls the presenters make. It adds program records, reads
 * them back and filters them by a field. It also tests the delete flow that marks records whose
 * file has gone and then deletes every marked record. Each record points at an empty file made
 * under the app's files folder, so file existence can be checked against the records.
 */
package com.braririo.android.microcoding.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braririo.android.microcoding.data.model.MCProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Programs kept on the phone, through the data store calls the new-program, my-program and upload
 * presenters make.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmDataStoreTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own data store
     * object.
     */
    private final RxDataStore dataStore = new RealmDataStore();
    private final File programDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "programs");

    @Test
    public void storesListsFindsAndDeletesPrograms() throws Exception {
        // Icon indexes 2 and 0 keep the two records distinguishable. Records are compared through
        // toString because the stored copy is a different object.
        MCProgram apple = saveProgram("Apple", 2);
        MCProgram pear = saveProgram("Pear", 0);
        MCProgram stored = dataStore.where(MCProgram.class).add(apple).blockingFirst();
        assertEquals(apple.toString(), stored.toString());
        dataStore.where(MCProgram.class).add(pear).blockingFirst();
        // Both files exist at this point, so both stored records pass the listPrograms(true)
        // filter.
        assertEquals(2, listPrograms(true).size());

        // The criteria lambda narrows the query; c -> c elsewhere leaves it unfiltered and returns
        // every record.
        List<MCProgram> found = dataStore.where(MCProgram.class).findAll(c -> c.equalTo("name", "Pear")).blockingFirst();
        assertEquals(1, found.size());
        assertEquals(pear.toString(), found.get(0).toString());

        // Deleting a program removes its file, marks the records whose file is gone, stores the
        // marks and deletes the marked records.
        assertTrue(new File(apple.getFilePath()).delete());
        // With only Apple's file deleted, this list holds just Apple.
        List<MCProgram> missing = listPrograms(false);
        for (MCProgram m : missing) {
            // "0" is the marker that the deleteAll criteria below matches on.
            m.setFilePath("0");
        }
        // Re-adding records that keep their ids replaces them, as the second test checks.
        // blockingSubscribe waits until the write has finished.
        dataStore.where(MCProgram.class).addAll(missing).blockingSubscribe();
        assertTrue(dataStore.where(MCProgram.class).deleteAll(c -> c.equalTo("filePath", "0")).blockingFirst());

        List<MCProgram> all = dataStore.where(MCProgram.class).findAll(c -> c).blockingFirst();
        assertEquals(1, all.size());
        assertEquals(pear.toString(), all.get(0).toString());
    }

    @Test
    public void addingARecordWithAStoredIdReplacesIt() {
        // The record is added twice with the same id, the second time renamed, to show that a
        // repeated add replaces the record rather than duplicating it.
        MCProgram program = saveProgram("Robot", 1);
        dataStore.where(MCProgram.class).add(program).blockingFirst();
        program.setName("Robot2");
        dataStore.where(MCProgram.class).add(program).blockingFirst();

        List<MCProgram> all = dataStore.where(MCProgram.class).findAll(c -> c).blockingFirst();
        assertEquals(1, all.size());
        assertEquals("Robot2", all.get(0).getName());
        // The icon index set at creation survives the replacement, since the same object is
        // written again.
        assertEquals(1, all.get(0).getIconIndex());
    }

    private MCProgram saveProgram(String name, int iconIndex) {
        programDir.mkdirs();
        File file = new File(programDir, name);
        try {
            // createNewFile returns false when the file already exists, so reusing a name within
            // one run fails here.
            assertTrue(file.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        MCProgram program = new MCProgram();
        program.setId(UUID.randomUUID().toString());
        program.setName(name);
        program.setFilePath(file.getPath());
        program.setIconIndex(iconIndex);
        return program;
    }

    /**
     * Splits the stored records by whether their file exists on disk; true gives live programs and
     * false gives orphans.
     */
    private List<MCProgram> listPrograms(boolean fileExists) {
        List<MCProgram> result = new ArrayList<>();
        for (MCProgram m : dataStore.where(MCProgram.class).findAll(c -> c).blockingFirst()) {
            if (new File(m.getFilePath()).exists() == fileExists) {
                result.add(m);
            }
        }
        return result;
    }
}
