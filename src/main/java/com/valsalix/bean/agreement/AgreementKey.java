/*
 * Room entity holding one agreement's text, with key as the primary key, so there is at most one
 * row per key.
 */
package com.valsalix.bean.agreement;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** An agreement's text, stored under "in_<type>". */
@Entity
public class AgreementKey {
    @PrimaryKey
    @NonNull
    public String key;
    @NonNull
    public String content;

    public AgreementKey(@NonNull String key, @NonNull String content) {
        this.key = key;
        this.content = content;
    }
}
