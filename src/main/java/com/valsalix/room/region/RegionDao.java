/*
 * Stores region rows: findForAll emits the whole table (an empty list when there are none), delete
 * removes every row with one pinyinInitialLetter, clear empties it, and insertAll replaces
 * conflicting rows.
 */
package com.valsalix.room.region;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valsalix.bean.region.RegionBean;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

@Dao
public interface RegionDao {
    @Query("SELECT * FROM RegionBean")
    Single<List<RegionBean>> findForAll();

    @Query("DELETE FROM RegionBean WHERE pinyinInitialLetter = :letter")
    Completable delete(String letter);

    @Query("DELETE FROM RegionBean")
    Completable clear();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertAll(List<RegionBean> list);
}
