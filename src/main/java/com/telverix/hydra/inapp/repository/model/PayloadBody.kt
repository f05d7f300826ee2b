/*
 * Holds the content of an in-app message (template type, texts, image, call-to-action list and
 * feedback options) and converts it to and from an Android Parcel. writeToParcel and
 * createFromParcel must handle the fields in the same order. Each nullable object or list is
 * preceded by an int flag, 0 for null and 1 for present, which tells the reader whether a body
 * follows.
 */
package com.telverix.hydra.inapp.repository.model

import android.os.Parcel
import android.os.Parcelable

data class PayloadBody(
    val type: TemplateType? = TemplateType.POPUP,
    val title: String? = null,
    val message: String,
    val image: String? = null,
    val ctas: List<CTA>? = null,
    val feedbackOptions: FeedbackOptions? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PayloadBody> {
        override fun createFromParcel(parcel: Parcel): PayloadBody {
            return PayloadBody(
                parcel.let {
                    // The type is written as its enum constant name, and valueOf maps it back; a
                    // name with no matching constant throws IllegalArgumentException.
                    if (it.readInt() == 0) {
                        null
                    } else TemplateType.valueOf(parcel.readString()!!)
                },
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.let {
                    if (it.readInt() == 0) {
                        null
                    } else {
                        // An empty list is written as flag 1 and size 0, so it comes back as an
                        // empty list, not null; two items are written as 1, 2, then two CTA
                        // records.
                        val size = it.readInt()
                        val list = ArrayList<CTA>(size)
                        repeat(size) {
                            list.add(CTA.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                },
                parcel.let {
                    if (it.readInt() == 0) {
                        null
                    } else FeedbackOptions.CREATOR.createFromParcel(it)
                },

                )
        }

        override fun newArray(size: Int): Array<PayloadBody?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        this.type.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(it.name)
            }
        }
        parcel.writeString(title)
        // message is non-null, so the reader's !! holds for parcels written here.
        parcel.writeString(message)
        parcel.writeString(image)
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

        this.feedbackOptions.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
    };
}
