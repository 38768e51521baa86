// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook.functions;

/**
 * A run result: what kind of result it is (A) and one value (B).
 */
public class EasyRun1<A, B> implements BaseRun {

    private final A commandType;
    private final B result1;

    public EasyRun1(A commandType, B result1) {
        this.commandType = commandType;
        this.result1 = result1;
    }

    public A getCommandType() {
        return commandType;
    }

    public B getResult1() {
        return result1;
    }
}
