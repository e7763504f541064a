/*
 * Finds a light-up row by lightId; the Single errors when no row matches.
 */
package com.valsalix.room.message;

import androidx.room.Dao;
import androidx.room.Query;

import com.valsalix.bean.LightUpMessage;

import io.reactivex.Single;

@Dao
public interface LightUpDao {
    @Query("SELECT * FROM LightUpMessage WHERE lightId = :id")
    Single<LightUpMessage> getLight(String id);
}
