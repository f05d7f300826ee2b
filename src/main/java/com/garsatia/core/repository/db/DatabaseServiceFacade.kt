package com.garsatia.core.repository.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.garsatia.core.model.DeviceId

/**
 * Base for the legacy SQLiteOpenHelper storage. Subclasses fix the file name and version and
 * implement both calls.
 */
@Deprecated(message = "Using Room Database")
abstract class DatabaseServiceFacade(context: Context,
                                     name: String,
                                     factory: SQLiteDatabase.CursorFactory?,
                                     version: Int) : SQLiteOpenHelper(context, name, factory, version) {

    /**
     * Return a stored [DeviceId], or create one and put it into the database, returning it.
     *
     * @return The stored [DeviceId]
     */
    internal abstract fun getDeviceId(): DeviceId

    /**
     * Put a DeviceId into the database.
     */
    internal abstract fun setDeviceId(deviceId: DeviceId)
}
