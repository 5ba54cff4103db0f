/*
 * Forwards each list emitted by an observed LiveData into a mediator as a Result holding a fresh
 * ArrayList copy (empty for a null), and flags repeats. The first emission is always accepted.
 * Later emissions that equal the previous list, or a null that follows a null, are marked
 * dataDidNotChange while the stored list is sent again.
 */
package com.pelrano.Utility;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.pelrano.Utility.CustomRequestResponse.ErrorMessage;
import com.pelrano.Utility.CustomRequestResponse.Result;

import java.util.ArrayList;
import java.util.List;

public class GenericArrayMediatorObserver<T> implements Observer<List<T>> {

    protected MediatorLiveData<Result<ArrayList<T>>> mediatorLiveData;
    protected boolean initialized = false;
    public List<T> lastObject = null;

    public GenericArrayMediatorObserver(MediatorLiveData<Result<ArrayList<T>>> mediatorLiveData) {
        this.mediatorLiveData = mediatorLiveData;
    }

    @Override
    public void onChanged(@Nullable List<T> newObject) {
        Result<ArrayList<T>> result = new Result<ArrayList<T>>();
        if (initialized == false) {
            initialized = true;
            lastObject = newObject;
        } else if (newObject != null && newObject.equals(lastObject) || newObject == null && lastObject == null) {
            result.setErrorMessage(ErrorMessage.dataDidNotChange);
        } else {
            lastObject = newObject;
        }
        result.set(lastObject == null ? new ArrayList<>() : new ArrayList<>(lastObject));
        mediatorLiveData.setValue(result);
    }
}
