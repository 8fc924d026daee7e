/*
 * Stand-in for Realm's Android library, whose native binaries and bytecode transformer don't run on
 * the JVM: an in-memory store that every Realm instance shares, with only the calls this project makes.
 */
package io.realm;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    private boolean closed;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        synchronized (STORE) {
            return new RealmQuery<>(new ArrayList<>((List<E>) STORE.getOrDefault(clazz, new ArrayList<>())));
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    /**
     * Realm requires a transaction here and returns a managed copy. This stub accepts calls
     * outside a transaction and returns the object itself.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        STORE.computeIfAbsent(object.getClass(), clazz -> new ArrayList<>()).add(object);
        return object;
    }

    public void deleteAll() {
        STORE.clear();
    }

    @Override
    public void close() {
        closed = true;
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
