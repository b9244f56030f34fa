package com.calvalix.componentslibrary.list.models;

import androidx.databinding.ListChangeRegistry;
import androidx.databinding.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * An ArrayList that tells its OnListChangedCallbacks about every change, like ObservableArrayList,
 * plus a swap reported as a move, and a silent clear and addAll for callers that refresh their
 * view themselves.
 *
 * The callback methods take the raw OnListChangedCallback, so a callback typed on this class
 * (OnListChangedCallback&lt;CustomObservableList&lt;?&gt;&gt;) can be registered as well.
 */
public class CustomObservableList<T> extends ArrayList<T> implements ObservableList<T> {
    private transient ListChangeRegistry mListeners = new ListChangeRegistry();

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void addOnListChangedCallback(OnListChangedCallback listener) {
        if (mListeners == null) {
            mListeners = new ListChangeRegistry();
        }
        mListeners.add(listener);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void removeOnListChangedCallback(OnListChangedCallback listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notifyAdd(size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        notifyAdd(index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int oldSize = size();
        boolean added = super.addAll(collection);
        if (added) {
            notifyAdd(oldSize, size() - oldSize);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        boolean added = super.addAll(index, collection);
        if (added) {
            notifyAdd(index, collection.size());
        }
        return added;
    }

    @Override
    public void clear() {
        int oldSize = size();
        super.clear();
        if (oldSize != 0) {
            notifyRemove(0, oldSize);
        }
    }

    @Override
    public T remove(int index) {
        T val = super.remove(index);
        notifyRemove(index, 1);
        return val;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            remove(index);
            return true;
        }
        return false;
    }

    @Override
    public T set(int index, T object) {
        T val = super.set(index, object);
        if (mListeners != null) {
            mListeners.notifyChanged(this, index, 1);
        }
        return val;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        notifyRemove(fromIndex, toIndex - fromIndex);
    }

    /**
     * Exchanges two items and reports it as one item moved from first to second.
     */
    public void swap(int first, int second) {
        Collections.swap(this, first, second);
        if (mListeners != null) {
            mListeners.notifyMoved(this, first, second, 1);
        }
    }

    /**
     * Empties the list without telling the callbacks.
     */
    public void noNotifyClear() {
        super.clear();
    }

    /**
     * Appends the items without telling the callbacks.
     */
    public boolean noNotifyAddAll(Collection<? extends T> collection) {
        return super.addAll(collection);
    }

    private void notifyAdd(int start, int count) {
        if (mListeners != null) {
            mListeners.notifyInserted(this, start, count);
        }
    }

    private void notifyRemove(int start, int count) {
        if (mListeners != null) {
            mListeners.notifyRemoved(this, start, count);
        }
    }
}
