/*
 * Mutable watermark record that Android can pass between components as a Parcelable. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a field added or
 * moved must be changed in both places together. The CREATOR companion rebuilds instances through
 * that constructor.
 */
package com.calvonex.photo.model

import android.os.Parcel
import android.os.Parcelable

class Watermark() : Parcelable {
    var watermark_id : String? = ""
    var x : Float = 0.0f
    var y : Float = 0.0f
    var width : Float = 0.0f
    var height : Float = 0.0f
    var key : String = ""
    var photo_width : Float = 0.0f
    var photo_height : Float = 0.0f
    var opacity : Float = 0.0f
    var create_by : String? = ""
    var create_time : String? = ""
    var update_by : String? = ""
    var update_time : String? = ""
    var shoot_task_id : String? = ""

    constructor(parcel: Parcel) : this() {
        watermark_id = parcel.readString()
        x = parcel.readFloat()
        y = parcel.readFloat()
        width = parcel.readFloat()
        height = parcel.readFloat()
        // The key slot is read with !!, so a parcel holding null in that position throws here;
        // writeToParcel writes the non-null key property.
        key = parcel.readString()!!
        photo_width = parcel.readFloat()
        photo_height = parcel.readFloat()
        opacity = parcel.readFloat()
        create_by = parcel.readString()
        create_time = parcel.readString()
        update_by = parcel.readString()
        update_time = parcel.readString()
        shoot_task_id = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(watermark_id)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(width)
        parcel.writeFloat(height)
        parcel.writeString(key)
        parcel.writeFloat(photo_width)
        parcel.writeFloat(photo_height)
        parcel.writeFloat(opacity)
        parcel.writeString(create_by)
        parcel.writeString(create_time)
        parcel.writeString(update_by)
        parcel.writeString(update_time)
        parcel.writeString(shoot_task_id)
    }

    /**
     * Returns 0, meaning no field holds a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Prints only the task id and key, each followed by a newline; every other field is left out.
     */
    override fun toString(): String {
        return "taskId: $shoot_task_id \nkey: $key \n"
    }

    /**
     * The companion is named CREATOR because that is the name Android looks up to find a
     * Parcelable factory.
     */
    companion object CREATOR : Parcelable.Creator<Watermark> {
        override fun createFromParcel(parcel: Parcel): Watermark {
            return Watermark(parcel)
        }

        // The array comes filled with empty watermarks rather than nulls
        override fun newArray(size: Int): Array<Watermark> {
            return Array(size) { Watermark() }
        }
    }
}
