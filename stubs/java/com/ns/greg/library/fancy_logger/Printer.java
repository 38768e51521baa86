// Stand-in for the unavailable fancy_logger library (com.ns.greg.library.fancy_logger),
// written from this project's calls.
package com.ns.greg.library.fancy_logger;

/**
 * Output settings of FancyLogger. build() makes the new settings the logger's current ones.
 */
public class Printer {

    final boolean showThreadInfo;
    final int methodCount;

    private Printer(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
    }

    public static class Builder {
        private boolean showThreadInfo;
        private int methodCount;

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        /**
         * How many calling methods are added to each message.
         */
        public Builder setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Printer build() {
            Printer printer = new Printer(this);
            FancyLogger.printer = printer;
            return printer;
        }
    }
}
