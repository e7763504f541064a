/*
 * Room entity whose composite key of id and countryCode lets one word id appear once per country.
 * status, content and countryCode are required, while level may be null; the constructor stores
 * all five values as given.
 */
package com.valsalix.bean.illegal;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** A sensitive word of one country; status "1" add, "2" replace, "3" remove, "4" ignore. */
@Entity(primaryKeys = {"id", "countryCode"})
public class IllegalTextBean {
    @NonNull
    public String id;
    @NonNull
    public String status;
    @NonNull
    public String content;
    public String level;
    @NonNull
    public String countryCode;

    public IllegalTextBean(@NonNull String id, @NonNull String status, @NonNull String content, String level,
                           @NonNull String countryCode) {
        this.id = id;
        this.status = status;
        this.content = content;
        this.level = level;
        this.countryCode = countryCode;
    }
}
