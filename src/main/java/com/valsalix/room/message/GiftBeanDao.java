/*
 * Finds a gift by giftGiveId; the Single errors when no row matches.
 */
package com.valsalix.room.message;

import androidx.room.Dao;
import androidx.room.Query;

import com.valsalix.bean.goods.GiftBean;

import io.reactivex.Single;

@Dao
public interface GiftBeanDao {
    @Query("SELECT * FROM GiftBean WHERE giftGiveId = :id")
    Single<GiftBean> find(String id);
}
