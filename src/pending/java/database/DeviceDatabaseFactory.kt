/*
 * Opens the Room AppDatabase stored under a fixed file name, registering four migrations so older
 * on-disk schemas are upgraded.
 */
package database

import android.content.Context
import androidx.room.Room
import com.garsatia.core.repository.db.AppDatabase

class DeviceDatabaseFactory {

    fun createDatabase(app: Context): AppDatabase =
            Room.databaseBuilder<AppDatabase>(
                    app, AppDatabase::class.java, "com.garsatia.sdk.device")
                    .allowMainThreadQueries()
                    .addMigrations(
                            AppDatabase.migration1(),
                            AppDatabase.migration2(),
                            AppDatabase.migration3(),
                            AppDatabase.migration4())
                    .build()
}
