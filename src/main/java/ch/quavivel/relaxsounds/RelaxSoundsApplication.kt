package ch.quavivel.relaxsounds

import android.app.Application
import androidx.room.Room
import ch.quavivel.relaxsounds.persistence.room.AppDatabase

class RelaxSoundsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // the image views of the pages load through Fresco
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this)
        database = Room.databaseBuilder(this, AppDatabase::class.java, "db").build()
    }

    companion object {
        /** The app's Room database, built when the application starts. */
        lateinit var database: AppDatabase

        /** The running application, for code that has no context of its own. */
        lateinit var instance: RelaxSoundsApplication
    }
}
