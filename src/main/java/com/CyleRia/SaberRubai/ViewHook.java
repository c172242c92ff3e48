/*
 * Objects attached to an activity's root view and later detached.
 */
package com.CyleRia.SaberRubai;

import android.app.Activity;
import android.view.View;

public interface ViewHook {

    void attachTo(Activity activity, View root);

    void detach();
}
