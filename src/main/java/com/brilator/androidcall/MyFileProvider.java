/*
 * Subclasses FileProvider without adding behavior, and its constructor only calls super.
 */
package com.brilator.androidcall;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

    public MyFileProvider() {
        super();
    }
}
