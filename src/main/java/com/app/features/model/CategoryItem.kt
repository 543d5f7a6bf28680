/*
 * Holds a category whose fields Gson maps from JSON keys such as order_number and image_url, and
 * moves it through an Android Parcel. writeToParcel emits, in order, the id presence flag
 * (followed by the id when set), name, order, image URL, session count and each session. CREATOR
 * reads that same sequence back, so the two must change together.
 */
package com.app.features.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CategoryItem(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("name")
    val name: String,
    @SerializedName("order_number")
    val order: Int,
    @SerializedName("image_url")
    var imageUrl: String = "",
    @SerializedName("sessions")
    val sessions: List<SessionItemV2> = emptyList(),
) : Parcelable {
    /**
     * Lets callers build a category with a non-null id and no sessions.
     */
    constructor(id: Int, name: String, order: Int, imageUrl: String) : this(id, name, order, imageUrl, emptyList())

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryItem> {
            // For bytes 1 then 42, id becomes 42. A lone 0 gives a null id, and the next read is
            // already the name.
            override fun createFromParcel(parcel: Parcel) =
                CategoryItem(
                id = if (parcel.readInt() == 0) null else parcel.readInt(),
                name = parcel.readString()!!,
                order = parcel.readInt(),
                imageUrl = parcel.readString()!!,
                sessions = mutableListOf<SessionItemV2?>().apply {
                    // The session count comes first, then exactly that many parcelables, loaded
                    // with this class's class loader.
                    repeat(parcel.readInt()) {
                        add(parcel.readParcelable(CategoryItem::class.java.classLoader))
                    }
                } as List<SessionItemV2>
            )

            override fun newArray(size: Int) = arrayOfNulls<CategoryItem>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // Presence flag, followed by the id only when it is set
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id)
            }
            writeString(name)
            writeInt(order)
            writeString(imageUrl)
            // The reader needs the size before the elements to know how many sessions to read.
            writeInt(sessions.size)
            sessions.forEach { writeParcelable(it, flags) }
        }
    }
}
