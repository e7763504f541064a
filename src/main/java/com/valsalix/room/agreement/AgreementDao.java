/*
 * Observes one agreement row by key as LiveData, which re-emits on table changes; insert replaces
 * any conflicting row and completes once written.
 */
package com.valsalix.room.agreement;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valsalix.bean.agreement.AgreementKey;

import io.reactivex.Completable;

@Dao
public interface AgreementDao {
    @Query("SELECT * FROM AgreementKey WHERE `key` = :key")
    LiveData<AgreementKey> findStatus(String key);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(AgreementKey agreement);
}
