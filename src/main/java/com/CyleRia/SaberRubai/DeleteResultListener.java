/*
 * status is false if any one of the files was not deleted.
 */
package com.CyleRia.SaberRubai;

/**
 * Told on the main thread whether FileDeleteTask deleted its files.
 */
public interface DeleteResultListener {

    public void onDeleteResult(boolean status);
}
