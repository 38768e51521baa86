package com.ns.greg.library.fasthook;

public final class R {

    public final static class string{
        public final static int fast_hook=0x7f0c00a1;
    }
}
