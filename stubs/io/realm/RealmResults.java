/* Stand-in for Realm's query results (see Realm). */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        // This stub ignores sortOrder and always sorts ascending, unlike Realm, which applies the
        // order given.
        List<E> sorted = new ArrayList<>(objects);
        Comparator<Comparable> order = Comparator.nullsFirst(Comparator.naturalOrder());
        sorted.sort((a, b) -> order.compare((Comparable) RealmQuery.valueOf(a, fieldName), (Comparable) RealmQuery.valueOf(b, fieldName)));
        return new RealmResults<>(sorted);
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }
}
