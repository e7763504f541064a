package com.valsalix.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.valsalix.bean.agreement.AgreementKey;
import com.valsalix.bean.illegal.IllegalTextBean;
import com.valsalix.bean.language.LocalLanguage;
import com.valsalix.bean.region.RegionBean;
import com.valsalix.room.agreement.AgreementDao;
import com.valsalix.room.illegal.IllegalDao;
import com.valsalix.room.language.LocalLanguageDao;
import com.valsalix.room.region.RegionDao;

/** One schema for both files: app-wide data (getDefult) and the logged-in user's (getDBWithUser). */
@Database(entities = {IllegalTextBean.class, RegionBean.class, LocalLanguage.class, AgreementKey.class}, version = 1,
        exportSchema = false)
public abstract class DataBase extends RoomDatabase {
    public abstract IllegalDao getIllegalDao();

    public abstract RegionDao getRegionDao();

    public abstract LocalLanguageDao getLocalLanguageDao();

    public abstract AgreementDao getAgreementDao();
}
