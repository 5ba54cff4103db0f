/*
 * A MutableLiveData that hands each value set on it to an observer once. A pending flag is raised
 * by every setValue (postValue ends in setValue too) and cleared by the first delivery, so an
 * observer that subscribes later, for example after a rotation, does not receive the old value
 * again. With several observers only one of them receives each value.
 */
package com.pelrano.Utility;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // The wrapper passes a value on only while the flag is raised, and lowers it in doing so.
        super.observe(owner, value -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        pending.set(true);
        super.setValue(value);
    }
}
