package com.valsalix.bean;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A light-up or invite message; starus 0 pending, 1 accepted, 2 refused, 3 expired (user database). */
@Entity
public class LightUpMessage {
    @NonNull
    @PrimaryKey
    public String lightId;
    public int starus;
    public String createDate;

    public LightUpMessage(@NonNull String lightId, int starus, String createDate) {
        this.lightId = lightId;
        this.starus = starus;
        this.createDate = createDate;
    }
}
