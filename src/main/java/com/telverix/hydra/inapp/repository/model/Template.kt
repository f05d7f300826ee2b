/*
 * Groups the styles for a message's title, body and call-to-action buttons with two background
 * colours and an optional rating theme, and converts them to and from a Parcel. Each nested Style
 * or RatingTheme writes its own fields into the same parcel, so the outer writer and reader must
 * walk the fields in the same order. Nullable objects and the list are preceded by a 0 or 1 flag,
 * and the list is also preceded by its size.
 */
package com.telverix.hydra.inapp.repository.model

import android.os.Parcel
import android.os.Parcelable

data class Template(
    val title: Style?,
    val message: Style?,
    val ctas: List<Style>?,
    val phoneBackgroundColor: String,
    val layoutBackgroundColor: String,
    val rating:RatingTheme? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        this.title.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }

        this.message.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        // Three styles are written as 1, 3, then three Style records; an empty list is read back
        // as empty, not null.
        this.ctas.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        // Both colours are non-null, which matches the !! on the read side.
        parcel.writeString(phoneBackgroundColor)
        parcel.writeString(layoutBackgroundColor)
        this.rating.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Template> {
        /**
         * Each readInt flag here consumes the flag written by the matching branch in
         * writeToParcel; reading one field out of order shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel): Template {
            return Template(
                parcel.let {
                    if (it.readInt() == 0) {
                        null
                    } else Style.createFromParcel(parcel)
                },
                parcel.let {
                    if (it.readInt() == 0) {
                        null
                    } else Style.createFromParcel(parcel)
                },
                parcel.let {
                    if (it.readInt() == 0) {
                        null
                    } else {
                        val size = it.readInt()
                        val list = ArrayList<Style>(size)
                        repeat(size) {
                            list.add(Style.createFromParcel(parcel))
                        }
                        list
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.let {
                    if (it.readInt() == 0) {
                        null
                    } else RatingTheme.createFromParcel(it)
                }
            )
        }

        override fun newArray(size: Int): Array<Template?> {
            return arrayOfNulls(size)
        }
    }
}
