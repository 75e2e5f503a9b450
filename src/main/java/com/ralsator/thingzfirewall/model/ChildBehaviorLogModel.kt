/*
 * Carries a URL and its visit count between Android components by writing both into a Parcel and
 * rebuilding them in the same order.
 */
package com.ralsator.thingzfirewall.model

import android.os.Parcel
import android.os.Parcelable

class ChildBehaviorLogModel(var url: String,var count : Int) : Parcelable {

    constructor(parcel: Parcel) : this (
        url = parcel.readString().toString(),
        count = parcel.readInt()
    )
    /**
     * Writes url before count, matching the order the parcel constructor reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.url)
        parcel.writeInt(this.count)
    }

    override fun describeContents(): Int {
       return 0
    }

    companion object CREATOR : Parcelable.Creator<ChildBehaviorLogModel> {
        override fun createFromParcel(parcel: Parcel): ChildBehaviorLogModel {
            return ChildBehaviorLogModel(parcel)
        }

        override fun newArray(size: Int): Array<ChildBehaviorLogModel?> {
            return arrayOfNulls(size)
        }
    }



}
