/*
 * Runnable that has a ReadHistoryTask's owner expand its playlist first and then refresh its view.
 */
package com.CyleRia.SaberRubai;

final class DelayedRefreshTask implements Runnable {
    final ReadHistoryTask task;

    DelayedRefreshTask(ReadHistoryTask task) {
        this.task = task;
    }

    public final void run() {
        task.owner.expandPlaylist();
        task.owner.refreshView();
    }
}
