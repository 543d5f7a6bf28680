/*
 * Carries a catalogue session in the server's field names, which @SerializedName maps for Gson,
 * and makes it Parcelable by hand so it can travel between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the eight fields in one shared order. toSessionItem turns
 * it into the app's SessionItem.
 */
package com.app.features.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A session inside a catalogue category, in the server's field names.
 */
data class SessionItemV2(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("audio_file_url")
    val audioFileUrl: String?,
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("duration")
    val duration: Float?,
    @SerializedName("free")
    val free: Boolean?,
    @SerializedName("info")
    val info: String?,
    @SerializedName("category")
    val category: String?,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SessionItemV2> {
            // Reads back in exactly the order writeToParcel wrote: id, name, audioFileUrl,
            // imageUrl, duration, free, info, category. The nullable Int, Float and Boolean go
            // through readValue, which keeps a type marker and can return null; readString also
            // returns null for a null string.
            override fun createFromParcel(parcel: Parcel) =
                SessionItemV2(
                    id = parcel.readValue(Int::class.java.classLoader) as Int?,
                    name = parcel.readString(),
                    audioFileUrl = parcel.readString(),
                    imageUrl = parcel.readString(),
                    duration = parcel.readValue(Float::class.java.classLoader) as Float?,
                    free = parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
                    info = parcel.readString(),
                    category = parcel.readString(),
                )

            override fun newArray(size: Int) = arrayOfNulls<SessionItemV2>(size)
        }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Any reordering or added field here needs the same change in createFromParcel, or later
     * fields are read from the wrong slots.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeValue(id)
            writeString(name)
            writeString(audioFileUrl)
            writeString(imageUrl)
            writeValue(duration)
            writeValue(free)
            writeString(info)
            writeString(category)
        }
    }
}

/**
 * name becomes audioFileName, imageUrl becomes sessionImageUrl and info becomes sessionInfo; every
 * other field passes through, and nulls stay null.
 */
fun SessionItemV2.toSessionItem(): SessionItem =
    SessionItem(
        id = id,
        free = free,
        audioFileUrl = audioFileUrl,
        audioFileName = name,
        category = category,
        sessionImageUrl = imageUrl,
        duration = duration,
        sessionInfo = info,
    )
