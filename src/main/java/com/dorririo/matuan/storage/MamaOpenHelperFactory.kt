package com.dorririo.matuan.storage

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * Open-helper factory shared by mama.db (AppDatabase) and draft.db (DraftDB): each create call
 * hands the whole configuration to the platform SQLite helper.
 */
class MamaOpenHelperFactory : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelperFactory().create(configuration)
    }
}
