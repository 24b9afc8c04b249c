/*
 * Declares the Room database for the single tb_cbas_data entity at schema version 1, exposing one
 * DAO.
 */
package com.zenvivo.hxcbas.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dao.HxCbasDataDao;
import entity.HxCbasDataEntity;

@Database(entities = {HxCbasDataEntity.class}, version = 1, exportSchema = false)
public abstract class HxCbasRoomDatabase extends RoomDatabase {

    public abstract HxCbasDataDao getHxCbasDataDao();

}
