/*
 * Bundles a CategoryItem with a separate session list and flattens both into a Parcel. The
 * embedded item's own fields go first, then a session count and each session. CREATOR reads them
 * back in that same order, because Parcel reads are positional and any change to one side must be
 * made to the other.
 */
package com.app.features.model

import android.os.Parcel
import android.os.Parcelable

data class CategoryDbItem(
    val categoryItem: CategoryItem,
    val sessions: List<SessionItemV2>,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CategoryDbItem> {
            override fun createFromParcel(parcel: Parcel) =
                CategoryDbItem(
                    CategoryItem.CREATOR.createFromParcel(parcel),
                    sessions = mutableListOf<SessionItemV2?>().apply {
                        repeat(parcel.readInt()) {
                            // Runs only after CategoryItem.CREATOR has consumed the item's fields,
                            // so the count read just before it is the outer session count.
                            add(parcel.readParcelable(CategoryDbItem::class.java.classLoader))
                        }
                    } as List<SessionItemV2>
                )

            override fun newArray(size: Int) = arrayOfNulls<CategoryDbItem>(size)
        }

        fun fromCategoryItem(categoryItem: CategoryItem): CategoryDbItem {
            // Passes the item's own session list, so the outer sessions and the nested item start
            // out with the same entries.
            return CategoryDbItem(categoryItem, categoryItem.sessions)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The embedded item writes its own sessions as well, so a parcel carries that session
            // data twice.
            categoryItem.writeToParcel(this, flags)
            writeInt(sessions.size)
            sessions.forEach { writeParcelable(it, flags) }
        }
    }
}
