package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One queued tracking record: its param type, its content and when it was made.
 */
@Entity(tableName = "tb_cbas_data")
data class HxCbasDataEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long? = null,
    val type: Int,
    val content: String,
    val time: Long,
)
