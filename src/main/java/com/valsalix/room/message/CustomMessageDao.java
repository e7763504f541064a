/*
 * Looks a message up by messageId and saves it, replacing on conflict; findForId's Single fails
 * when no row matches, so a miss arrives as an error.
 */
package com.valsalix.room.message;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valsalix.bean.message.CustomMessage;

import io.reactivex.Completable;
import io.reactivex.Single;

@Dao
public interface CustomMessageDao {
    @Query("SELECT * FROM CustomMessage WHERE messageId = :id")
    Single<CustomMessage> findForId(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(CustomMessage message);
}
