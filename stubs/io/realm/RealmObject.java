// Stand-in for Realm's io.realm.RealmObject: base of the stored model classes. A managed object
// remembers the Realm that holds it (transient, so it is never copied or serialized).
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not managed by a Realm.");
        }
        realm.delete(this);
    }
}
