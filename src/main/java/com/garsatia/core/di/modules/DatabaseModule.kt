/*
 * Builds the single Room database that CoreModule's device-id facade reads.
 */
package com.garsatia.core.di.modules

import android.app.Application
import androidx.room.Room
import com.garsatia.core.repository.db.AppDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
@Module
class DatabaseModule {

    @Provides
    @Singleton
    fun provideRoomDatabase(app: Application): AppDatabase {
        // Queries may run on the main thread, and MIGRATION_1_2 lets an older database file be
        // upgraded instead of failing to open.
        return Room
            .databaseBuilder(
                app,
                AppDatabase::class.java,
                "com.garsatia.sdk.device"
            )
            .allowMainThreadQueries()
            .addMigrations(AppDatabase.MIGRATION_1_2)
            .build()
    }
}
