/*
 * Runs each submitted task on a newly created thread, with no pooling or queueing.
 */
package com.myApp.mazala.quarterlyLesson;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public class ThreadExecutor implements Executor {

    @Override
    public void execute(@NonNull Runnable runnable) {
        new Thread(runnable).start();
    }
}
