package com.ns.greg.library.fasthook.observer;

/**
 * Subject side of an observer pattern: T is the payload type handed to every registered observer
 * on error or completion.
 */
public interface BaseSubject <T>{
    /**
     * 添加观察者
     *
     * @param BaseObserver
     */
    void addObserver(BaseObserver<T> BaseObserver);
    /**
     * 删除观察者
     *
     * @param BaseObserver
     */
    void removeObserver(BaseObserver<T> BaseObserver);
    /**
     * 给所有观察者发送错误信息
     *
     * @param baseBean
     */
    void notifyObserversOnError(T baseBean);

    /**
     * 给所有观察者发送正确信息
     *
     * @param baseBean
     */
    void notifyObserversOnCompleted(T baseBean);
    /**
     * 清空所有观察者
     */
    void clearAllObserver();
}
