/*
 * Passes the certification form's eighteen nullable text fields between screens as a Parcelable.
 * writeToParcel writes them as one string list in constructor order. createFromParcel reads that
 * list back and rebuilds the bean by index, so the two orders must match.
 */
package com.valsalix.bean.certification

import android.os.Parcel
import android.os.Parcelable

/** The filled certification form, handed to the verification step. */
data class CertificatIntBean(
    var nationality: String?, var idCard: String?, var nationalityName: String?, var name: String?,
    var school: String?, var major: String?, var familyAddress: String?, var companyAddress: String?,
    var company: String?, var position: String?, var emailAddress: String?, var smsCode: String?,
    var emailCode: String?, var url1: String?, var url2: String?, var url3: String?, var url4: String?,
    var details: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeStringList(
        listOf(nationality, idCard, nationalityName, name, school, major, familyAddress, companyAddress,
            company, position, emailAddress, smsCode, emailCode, url1, url2, url3, url4, details)
    )

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CertificatIntBean> {
        override fun createFromParcel(source: Parcel): CertificatIntBean {
            // The list keeps nulls in place, so index i is still the i-th field. Adding a field
            // means extending both the written list and these indexes.
            val v = source.createStringArrayList()!!
            return CertificatIntBean(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11],
                v[12], v[13], v[14], v[15], v[16], v[17])
        }

        override fun newArray(size: Int) = arrayOfNulls<CertificatIntBean>(size)
    }
}
