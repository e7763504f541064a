package com.valsalix.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.valsalix.bean.illegal.IllegalTextBean;
import com.valsalix.room.illegal.IllegalDao;

/** One schema for both files: app-wide data (getDefult) and the logged-in user's (getDBWithUser). */
@Database(entities = {IllegalTextBean.class}, version = 1, exportSchema = false)
public abstract class DataBase extends RoomDatabase {
    public abstract IllegalDao getIllegalDao();
}
