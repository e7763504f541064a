/*
 * Room entity for a country, keyed by countryCode. Its compareTo sorts by pinyinInitialLetter,
 * with "#" after every other letter, and then by showName. For example, letters "B" and "#" put B
 * first. Two entries under "C" are ordered by String.compareTo on their names, that is, by
 * character codes. Equal letters and equal names compare as 0.
 */
package com.valsalix.bean.region;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A country offered on the region screen; ordered by initial letter ("#" last), then by name. */
@Entity
public class RegionBean implements Comparable<RegionBean> {
    @PrimaryKey
    @NonNull
    public String countryCode;
    public String enName;
    @NonNull
    public String showName;
    public String mobileCode;
    @NonNull
    public String pinyinInitialLetter;
    public String ossFlag;

    public RegionBean(@NonNull String countryCode, String enName, @NonNull String showName, String mobileCode,
                      @NonNull String pinyinInitialLetter, String ossFlag) {
        this.countryCode = countryCode;
        this.enName = enName;
        this.showName = showName;
        this.mobileCode = mobileCode;
        this.pinyinInitialLetter = pinyinInitialLetter;
        this.ossFlag = ossFlag;
    }

    @Override
    public int compareTo(RegionBean o) {
        if (!pinyinInitialLetter.equals(o.pinyinInitialLetter)) {
            if ("#".equals(pinyinInitialLetter)) return 1;
            if ("#".equals(o.pinyinInitialLetter)) return -1;
            return pinyinInitialLetter.compareTo(o.pinyinInitialLetter);
        }
        return showName.compareTo(o.showName);
    }
}
