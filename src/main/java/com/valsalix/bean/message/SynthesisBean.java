package com.valsalix.bean.message;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The local file of a synthesized speech, keyed by gender and text (default database). */
@Entity
public class SynthesisBean {
    @NonNull
    @PrimaryKey
    public String id;
    public String gender;
    public String path;

    public SynthesisBean(@NonNull String id, String gender, String path) {
        this.id = id;
        this.gender = gender;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @NonNull
    public String getSynthesisPath() {
        return path == null ? "" : path;
    }
}
