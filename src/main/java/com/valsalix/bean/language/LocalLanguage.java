/*
 * Room entity keyed by languageCode, so each language has one row. nativeName and emergencyTel may
 * be null and are stored as given.
 */
package com.valsalix.bean.language;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A language the app offers, shown by its native name. */
@Entity
public class LocalLanguage {
    @PrimaryKey
    @NonNull
    public String languageCode;
    public String nativeName;
    public String emergencyTel;

    public LocalLanguage(@NonNull String languageCode, String nativeName, String emergencyTel) {
        this.languageCode = languageCode;
        this.nativeName = nativeName;
        this.emergencyTel = emergencyTel;
    }
}
