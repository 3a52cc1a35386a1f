/*
 * A Parcelable navigation tree node. writeToParcel and createFromParcel must use the same order
 * (title, image URL, collection id, then sub-items), because the parcel is read back by position.
 * Sub-items are nested NavigationItems written with this same CREATOR.
 */
package co.belvirex.base.models.settings

import android.os.Parcel
import android.os.Parcelable

// Parcelable only (also being Serializable would make putExtra ambiguous).
class NavigationItem(
    val title: String? = null,
    val imageUrl: String? = null,
    val collectionId: Long? = null,
    val subItems: List<NavigationItem>? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(imageUrl)
        // writeValue keeps a null collectionId as null, and readValue restores it as null.
        dest.writeValue(collectionId)
        // A null subItems is written as a null list, and createTypedArrayList then returns null,
        // so null survives the round trip.
        dest.writeTypedList(subItems)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NavigationItem> {
        override fun createFromParcel(source: Parcel) = NavigationItem(
            source.readString(),
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.createTypedArrayList(CREATOR)
        )

        override fun newArray(size: Int) = arrayOfNulls<NavigationItem>(size)
    }
}
