/*
 * Declares the Room schema shared by both database files: eight entity tables, and one abstract
 * getter per DAO that Room implements for the opened instance. Both files use this class, so each
 * carries all eight tables. The schema is version 1 and exportSchema is off, so no schema file is
 * written. An entity changed while the version stays the same makes Room refuse an existing file
 * when it is opened.
 */
package com.valsalix.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.valsalix.bean.LightUpMessage;
import com.valsalix.bean.agreement.AgreementKey;
import com.valsalix.bean.goods.GiftBean;
import com.valsalix.bean.illegal.IllegalTextBean;
import com.valsalix.bean.language.LocalLanguage;
import com.valsalix.bean.message.CustomMessage;
import com.valsalix.bean.message.SynthesisBean;
import com.valsalix.bean.region.RegionBean;
import com.valsalix.room.agreement.AgreementDao;
import com.valsalix.room.illegal.IllegalDao;
import com.valsalix.room.language.LocalLanguageDao;
import com.valsalix.room.message.CustomMessageDao;
import com.valsalix.room.message.GiftBeanDao;
import com.valsalix.room.message.LightUpDao;
import com.valsalix.room.message.SynthesisDao;
import com.valsalix.room.region.RegionDao;

/** One schema for both files: app-wide data (getDefult) and the logged-in user's (getDBWithUser). */
@Database(entities = {IllegalTextBean.class, RegionBean.class, LocalLanguage.class, AgreementKey.class,
        CustomMessage.class, SynthesisBean.class, LightUpMessage.class, GiftBean.class}, version = 1,
        exportSchema = false)
public abstract class DataBase extends RoomDatabase {
    public abstract IllegalDao getIllegalDao();

    public abstract RegionDao getRegionDao();

    public abstract LocalLanguageDao getLocalLanguageDao();

    public abstract AgreementDao getAgreementDao();

    public abstract CustomMessageDao getCustomMessageDao();

    public abstract SynthesisDao getSynthesisDao();

    public abstract LightUpDao getLightUpDao();

    public abstract GiftBeanDao getGiftBeanDao();
}
