// Stand-in for Realm's io.realm.RealmResults: the objects a query found, as a fixed list.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Deletes every object of these results from the Realm; needs a write transaction.
     *
     * @return true if there was anything to delete
     */
    public boolean deleteAllFromRealm() {
        for (E row : rows) {
            realm.delete((RealmModel) row);
        }
        return !rows.isEmpty();
    }
}
