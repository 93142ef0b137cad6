package com.brilator.androidcall;

public final class R {
    private R() {
    } // static holder for nested classes

    public static final class xml {
        private xml() {
        } // static holder only

        public static final int filepaths = 2131296256;
    }
}
