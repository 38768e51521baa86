// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook.functions;

/**
 * Marker for the result of a BaseRunnable.
 */
public interface BaseRun {
}
