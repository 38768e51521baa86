// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook.observer;

/**
 * Observer side of BaseSubject.
 */
public interface BaseObserver<T> {

    void onError(T t);

    void onCompleted(T t);
}
