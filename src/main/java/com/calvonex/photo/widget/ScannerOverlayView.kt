/*
 * Draws a scan overlay: a translucent cover over the whole screen except a square window, with red
 * corner brackets around that window. The window's side is half the screen width and it is
 * centered horizontally, with one third of the leftover height above it. frame holds that square
 * in pixels and is computed once in init. onDraw recomputes the same geometry from the display
 * metrics instead of reading frame. focusRect maps frame into the camera's -1000..1000 focus
 * space.
 */
package com.calvonex.photo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.calvonex.photo.R

class ScannerOverlayView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attributeSet, defStyleAttr) {
    /**
     * Scan window in screen pixels, and the input to focusRect.
     */
    var frame: Rect
    private val paint: Paint = Paint()
    private val FRAME_WIDTH = 200
    private val FRAME_STROKE_WIDTH = 8
    private val FRAME_STROKE_LENGTH = 60
    /**
     * Declared Long because the literal is outside Int range; toInt() in onDraw keeps the same 32
     * bits for the paint color.
     */
    private val COVER_COLOR: Long = 0x80000000
    private val FRAME_STROKE_COLOR = 2982129


    init {
        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val screenHeight = resources.displayMetrics.heightPixels.toFloat()
        val frame_width = screenWidth/2
        // For a 1080x1920 screen, frame_width is 540 and verticle_space is (1920-540)/3 = 460,
        // giving frame Rect(270, 460, 810, 1000).
        val verticle_space = (screenHeight- frame_width)/3
        frame = Rect((frame_width/2).toInt(), verticle_space.toInt(), (frame_width*1.5).toInt(), (frame_width+ verticle_space).toInt())
    }

    /**
     * frame as a camera focus area: -1000..1000 across the screen on both axes, x and y swapped
     * when the preview is turned 90 degrees for portrait.
     */
    fun focusRect(portrait: Boolean): Rect {
        // Integer math: with the 1080-wide example, 270*2000/1080 - 1000 = -500 and 810 maps to
        // 500; coerceIn keeps off-screen values in range.
        val x = { v: Int -> (v * 2000 / resources.displayMetrics.widthPixels - 1000).coerceIn(-1000, 1000) }
        val y = { v: Int -> (v * 2000 / resources.displayMetrics.heightPixels - 1000).coerceIn(-1000, 1000) }
        // In portrait, y becomes the horizontal axis and negated x the vertical one. The example
        // frame maps to Rect(-521, -500, 41, 500), with the negated x bounds swapped so that top
        // stays below bottom.
        return if (portrait) Rect(y(frame.top), -x(frame.right), y(frame.bottom), -x(frame.left))
        else Rect(x(frame.left), y(frame.top), x(frame.right), y(frame.bottom))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = COVER_COLOR.toInt()
        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val screenHeight = resources.displayMetrics.heightPixels.toFloat()
        val frame_width = screenWidth/2
        val verticle_space = (screenHeight- frame_width)/3

        // Four bands (top, left, right, bottom) tile the screen around the window without
        // overlapping, so no area gets the translucent cover twice.
        canvas.drawRect(0F, 0F, screenWidth, verticle_space, paint)
        canvas.drawRect(0F, verticle_space, frame_width/2, verticle_space + frame_width, paint)
        canvas.drawRect(3*frame_width/2, verticle_space, screenWidth, verticle_space + frame_width, paint)
        canvas.drawRect(0F, verticle_space + frame_width, screenWidth, screenHeight, paint)

        paint.color = resources.getColor(R.color.red_484c)
        // Brackets are 10 px thick with 60 px arms at each corner of the window.
        val strokeWidth = 10
        val strokeLength = 60
        // Horizontal arms sit flush with the top and bottom edges of the window.
        canvas.drawRect(frame_width/2, verticle_space, frame_width/2 + strokeLength, verticle_space + strokeWidth, paint)
        canvas.drawRect(frame_width/2 + frame_width - strokeLength, verticle_space, frame_width/2 + frame_width, verticle_space + strokeWidth, paint)
        canvas.drawRect(frame_width/2, verticle_space + frame_width - strokeWidth, frame_width/2 + strokeLength, verticle_space + frame_width, paint)
        canvas.drawRect(frame_width/2 + frame_width - strokeLength, verticle_space + frame_width - strokeWidth, frame_width/2 + frame_width, verticle_space + frame_width, paint)

        // Vertical arms start strokeWidth in from the corner, so they do not draw over the
        // horizontal arms; together each bracket spans strokeLength both ways.
        canvas.drawRect(frame_width/2, verticle_space + strokeWidth, frame_width/2 + strokeWidth, verticle_space + strokeLength, paint)
        canvas.drawRect(frame_width/2 + frame_width - strokeWidth, verticle_space + strokeWidth, frame_width/2 + frame_width, verticle_space + strokeLength, paint)
        canvas.drawRect(frame_width/2, verticle_space + frame_width - strokeLength, frame_width/2 + strokeWidth, verticle_space + frame_width - strokeWidth, paint)
        canvas.drawRect(frame_width/2 + frame_width - strokeWidth, verticle_space + frame_width - strokeLength, frame_width/2 + frame_width, verticle_space + frame_width - strokeWidth, paint)

    }
}
