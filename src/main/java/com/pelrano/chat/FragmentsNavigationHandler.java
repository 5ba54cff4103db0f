/*
 * Activity-scoped ViewModel through which fragments of MainScreenSlidePagerActivity could ask the
 * activity to navigate. The activity observes getNavigator(); nothing posts to it at present.
 */
package com.pelrano.chat;

import androidx.lifecycle.ViewModel;

import com.pelrano.NavigateTo;
import com.pelrano.Utility.SingleLiveEvent;

public class FragmentsNavigationHandler extends ViewModel {

    private SingleLiveEvent<NavigateTo> navigate = new SingleLiveEvent<>();

    public SingleLiveEvent<NavigateTo> getNavigator() {
        return navigate;
    }
}
