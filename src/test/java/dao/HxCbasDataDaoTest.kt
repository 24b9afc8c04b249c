/*
 * Uses the DAO as a queue on a Room database built in the Robolectric app. Rows go in with insert,
 * come out oldest first with queryOldest, and are removed up to an id with deleteUpTo;
 * clearAllTables empties the table.
 */
package dao

import androidx.room.Room
import com.zenvivo.hxcbas.database.HxCbasRoomDatabase
import entity.HxCbasDataEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HxCbasDataDaoTest {
    @Test
    fun queueStoresReadsAndClearsRows() {
        // Room refuses queries on the main thread without allowMainThreadQueries, and this test
        // calls the DAO straight from that thread.
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), HxCbasRoomDatabase::class.java, "cbas.db")
            .allowMainThreadQueries().build()
        val dao = db.getHxCbasDataDao()
        // insert returns each new row's id. The ids are kept to check what queryOldest gives and
        // to bound deleteUpTo.
        val ids = (1..3).map { dao.insert(HxCbasDataEntity(type = 3, content = "event$it", time = 100L + it)) }

        val oldest = dao.queryOldest(2)
        assertEquals(listOf("event1", "event2"), oldest.map { it.content })
        assertEquals(ids.take(2), oldest.map { it.id })
        // Deleting up to the second id removes the first two rows, including the one at the bound,
        // and returns 2.
        assertEquals(2, dao.deleteUpTo(ids[1]))
        // The remaining row is compared whole, so its id, type 3, content and time 103 must all
        // match.
        assertEquals(listOf(HxCbasDataEntity(ids[2], 3, "event3", 103L)), dao.queryOldest(10))

        db.clearAllTables()
        assertEquals(emptyList<HxCbasDataEntity>(), dao.queryOldest(10))
        db.close()
    }
}
