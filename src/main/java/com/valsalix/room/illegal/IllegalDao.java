/*
 * Holds text rows per countryCode: a lookup emits the matching list, empty when none match, clear
 * empties the table, and insertList replaces conflicting rows.
 */
package com.valsalix.room.illegal;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valsalix.bean.illegal.IllegalTextBean;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

@Dao
public interface IllegalDao {
    @Query("SELECT * FROM IllegalTextBean WHERE countryCode = :code")
    Single<List<IllegalTextBean>> getIllegalTextForCode(String code);

    @Query("DELETE FROM IllegalTextBean")
    Completable clear();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertList(List<IllegalTextBean> list);
}
