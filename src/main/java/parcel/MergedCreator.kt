/*
 * Rebuilds the two parcelable types from a parcel, with kind choosing which one to build.
 */
package parcel

import activityresult.ActivityResult
import activityresult.IntentSenderRequest
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/** The CREATOR of ActivityResult (kind 1) and IntentSenderRequest (kind 2), reading what their writeToParcel writes. */
class MergedCreator<T>(val kind: Int) : Parcelable.Creator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): T = when (kind) {
        1 -> {
            // The result code is read first. It is followed by an int flag: 0 means no Intent was
            // written, and any other value means an Intent follows.
            val resultCode = source.readInt()
            ActivityResult(if (source.readInt() == 0) null else Intent.CREATOR.createFromParcel(source), resultCode)
        }
        else -> IntentSenderRequest(source)
    } as T

    /**
     * The array type follows kind in the same way: every kind except 1 gives an
     * IntentSenderRequest array, just as in createFromParcel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> =
        (if (kind == 1) arrayOfNulls<ActivityResult>(size) else arrayOfNulls<IntentSenderRequest>(size)) as Array<T?>
}
