/*
 * Room entity for one translated message, keyed by messageId, with its columns copied unchanged
 * from the constructor. synthesis is a Boolean object, so a row can hold null besides true or
 * false. Only dst, dstUrl and synthesis have getters; the other columns are read as public fields.
 */
package com.valsalix.bean.message;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A translated text message saved by message id (user database). */
@Entity
public class CustomMessage {
    @NonNull
    @PrimaryKey
    public String messageId;
    public String src;
    public String dst;
    public String extra;
    public String dstUrl;
    public String from;
    public String to;
    public Boolean synthesis;

    public CustomMessage(@NonNull String messageId, String src, String dst, String extra, String dstUrl,
                         String from, String to, Boolean synthesis) {
        this.messageId = messageId;
        this.src = src;
        this.dst = dst;
        this.extra = extra;
        this.dstUrl = dstUrl;
        this.from = from;
        this.to = to;
        this.synthesis = synthesis;
    }

    public String getDst() {
        return dst;
    }

    public String getDstUrl() {
        return dstUrl;
    }

    public Boolean getSynthesis() {
        return synthesis;
    }
}
