// Stand-in for WCDB's Cursor (com.tencent.wcdb:wcdb-android): WCDB's native library cannot load on
// the JVM, so its cursor is the platform's android.database.Cursor under WCDB's name.
package com.tencent.wcdb;

/** A query result, as the platform's Cursor. */
public interface Cursor extends android.database.Cursor {
}
