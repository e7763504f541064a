/*
 * Room entity keyed by giftGiveId, so each gift hand-over is one row. The constructor copies all
 * four columns unchanged.
 */
package com.valsalix.bean.goods;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A given gift; status 0 pending, 1 accepted, 2 refused, 3 expired (user database). */
@Entity
public class GiftBean {
    @NonNull
    @PrimaryKey
    public String giftGiveId;
    public int status;
    public int type;
    public String remarks;

    public GiftBean(@NonNull String giftGiveId, int status, int type, String remarks) {
        this.giftGiveId = giftGiveId;
        this.status = status;
        this.type = type;
        this.remarks = remarks;
    }
}
