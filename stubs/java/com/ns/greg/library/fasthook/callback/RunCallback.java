// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook.callback;

import com.ns.greg.library.fasthook.exception.EasyException;
import com.ns.greg.library.fasthook.functions.BaseRun;

/**
 * Called once per task, on the pool thread that ran it. On success e is null and baseRun is
 * runImp's result; on failure baseRun is interruptedImp's result and e holds the cause.
 */
public interface RunCallback<T extends BaseRun> {

    void done(T baseRun, EasyException e);
}
