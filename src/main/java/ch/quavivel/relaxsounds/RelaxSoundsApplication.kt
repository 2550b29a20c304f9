/*
 * Prepares shared state at process start: the instance, the image library, the Room database and
 * the notification channels. The companion's lateinit fields throw if read before onCreate has
 * run.
 */
package ch.quavivel.relaxsounds

import android.app.Application
import androidx.room.Room
import ch.quavivel.relaxsounds.persistence.room.AppDatabase
import ch.quavivel.relaxsounds.service.SoundsService

class RelaxSoundsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so the later steps and any code they start can already reach it.
        instance = this
        // the image views of the pages load through Fresco
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this)
        // "db" is the database's file name, so a different name would start with an empty
        // database.
        database = Room.databaseBuilder(this, AppDatabase::class.java, "db").build()
        // a push can start the process without the playback service, so the channels come first
        SoundsService.createNotificationChannels(this)
    }

    companion object {
        /** The app's Room database, built when the application starts. */
        lateinit var database: AppDatabase

        /** The running application, for code that has no context of its own. */
        lateinit var instance: RelaxSoundsApplication
    }
}
