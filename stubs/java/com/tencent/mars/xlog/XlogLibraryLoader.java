// Stand-in for loading mars-xlog's native library (libmarsxlog.so), registered as the app's
// unnamed.NativeLoader service (stubs/resources/META-INF/services): the Log stand-in beside it is
// plain Java, so "marsxlog" needs no loading; any other library loads as System.loadLibrary does.
package com.tencent.mars.xlog;

import unnamed.NativeLoader;

public class XlogLibraryLoader implements NativeLoader {

    @Override
    public void loadLibrary(String name) {
        if (!"marsxlog".equals(name)) {
            System.loadLibrary(name);
        }
    }
}
