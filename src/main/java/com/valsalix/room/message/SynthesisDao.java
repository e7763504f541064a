/*
 * Caches synthesis rows by id, replacing on conflict; findForId's Single errors when the id is
 * absent, so a cache miss must be handled as an error.
 */
package com.valsalix.room.message;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valsalix.bean.message.SynthesisBean;

import io.reactivex.Completable;
import io.reactivex.Single;

@Dao
public interface SynthesisDao {
    @Query("SELECT * FROM SynthesisBean WHERE id = :id")
    Single<SynthesisBean> findForId(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(SynthesisBean bean);
}
