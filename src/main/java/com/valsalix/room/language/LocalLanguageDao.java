/*
 * Observes every LocalLanguage row as a LiveData list that re-emits after writes; insertAll
 * replaces conflicting rows in one transaction.
 */
package com.valsalix.room.language;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valsalix.bean.language.LocalLanguage;

import java.util.List;

import io.reactivex.Completable;

@Dao
public interface LocalLanguageDao {
    @Query("SELECT * FROM LocalLanguage")
    LiveData<List<LocalLanguage>> findAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertAll(List<LocalLanguage> list);
}
