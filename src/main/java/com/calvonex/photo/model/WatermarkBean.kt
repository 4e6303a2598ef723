/*
 * Data class for a watermark's position, size and opacity relative to a photo's dimensions, plus
 * path and isChanged fields. Defaults let callers leave out the id, key, opacity, path and flag.
 */
package com.calvonex.photo.model

data class WatermarkBean(
    var watermark_id : String = "",
    val photographer_id : String,
    var x : Float,
    var y : Float,
    var width : Float,
    var height : Float,
    var key : String = "",
    val photo_width : Float,
    val photo_height : Float,
    val is_default : Int = 0,
    var opacity : Float = 0.0f,
    val create_time: String? = null,
    var path : String = "",
    var isChanged : Boolean = false
) {

    /**
     * Lists every constructor property in declaration order.
     */
    override fun toString(): String {
        return "WatermarkBean(watermark_id=$watermark_id, photographer_id=$photographer_id, x=$x, y=$y, width=$width, height=$height, key=$key, photo_width=$photo_width, photo_height=$photo_height, is_default=$is_default, opacity=$opacity, create_time=$create_time, path=$path, isChanged=$isChanged)"
    }
}
