package tracker

import android.app.Application
import androidx.room.Room
import com.zenvivo.hxcbas.database.HxCbasRoomDatabase
import dao.HxCbasDataDao
import entity.HxCbasDataEntity
import java.util.concurrent.Executors

/**
 * The queue of tracking records waiting for upload, kept in the HxCbas Room database.
 */
object Tracker {
    private var dao: HxCbasDataDao? = null
    private val executor = Executors.newSingleThreadExecutor()

    /** Opens the queue; later calls keep the one already open. */
    @JvmStatic
    @Synchronized
    fun init(application: Application) {
        if (dao != null) return
        dao = Room.databaseBuilder(application, HxCbasRoomDatabase::class.java, "hxcbas.db").build()
            .getHxCbasDataDao()
    }

    /** Adds a record off the main thread; records before init are dropped. */
    @JvmStatic
    fun enqueue(type: Int, content: String, time: Long) {
        val queue = dao ?: return
        executor.execute { queue.insert(HxCbasDataEntity(type = type, content = content, time = time)) }
    }
}
