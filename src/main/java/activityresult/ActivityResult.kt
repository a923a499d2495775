/*
 * A parcelable result holding an optional Intent and a result code; it writes itself to a Parcel
 * and gives a readable toString.
 */
package activityresult

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import parcel.MergedCreator

class ActivityResult(val data: Intent?, val resultCode: Int) : Parcelable {
    override fun describeContents(): Int = 0

    override fun toString(): String {
        val resultCodeString = when (resultCode) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> resultCode.toString()
        }
        return "ActivityResult{resultCode=$resultCodeString, data=$data}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // A 1 or 0 flag comes before the Intent so a reader can tell a null Intent from a written
        // one; the result code always goes first.
        dest.writeInt(if (data != null) 1 else 0)
        data?.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> = MergedCreator(1)
    }
}
