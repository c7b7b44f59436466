// Stand-in for Realm's io.realm.RealmConfiguration: names the realm file; the file's path is
// the key of the store that all Realm instances of that file share.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private String fileName = "default.realm";

        public Builder() {
            if (Realm.directory == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String filename) {
            fileName = filename;
            return this;
        }

        /** Kept for the callers; the in-memory store has a single schema. */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        /** Kept for the callers; the in-memory store never needs a migration. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.directory, fileName).getAbsolutePath());
        }
    }
}
