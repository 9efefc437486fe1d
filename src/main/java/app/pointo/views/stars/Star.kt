/*
 * Models one twinkling star. Each update moves its fade progress up or down between 0 and 1 and
 * turns that progress into an alpha. Whenever the alpha drops to 0, the star jumps to a random
 * spot and takes a new colour from nextColor. Draw scales the star drawable by the screen's
 * horizontal dpi and paints it at the star's position. The constructor picks a random position
 * right away, within maxX and maxY.
 */
package app.pointo.views.stars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics

import androidx.appcompat.content.res.AppCompatResources

import app.pointo.R

import kotlin.math.roundToInt

class Star(
  context: Context,
  starConstraints: SizeRange,
  initialX: Int,
  initialY: Int,
  initialFadeProgress: Double,
  initialColor: Int,
  maxX: Int,
  maxY: Int,
  private val nextColor: () -> Int,
) {
  private var x = initialX
  private var y = initialY
  private var fadeProgress = initialFadeProgress
  private var alpha = 0
  private var fadeStep: Double
  private var fadeDirection = 1
  private var color = initialColor
  /**
   * The size is a random Double between min and max. For example, with min 4, max 24 and a random
   * value of 0.5, the size is 4 + 0.5 × 20 = 14.
   */
  private val size = starConstraints.min + Math.random() * (starConstraints.max - starConstraints.min)
  private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val displayMetrics: DisplayMetrics = context.resources.displayMetrics

  private val starDrawable: Drawable
  
  init {
    starDrawable =
      AppCompatResources.getDrawable(context, R.drawable.ic_awards_star)!!

    fillPaint.color = color
    strokePaint.color = color
    strokePaint.style = Paint.Style.STROKE
    strokePaint.strokeWidth = (size.toFloat() / 4f)
    // At 0.001 per update, a full fade from 0 to 1 takes 1000 updates.
    fadeStep = 0.001
    randomizePosition(maxX, maxY)
  }

  fun update(maxX: Int, maxY: Int) {
    // The direction flips only once the progress has reached or passed a bound, so the progress
    // can overshoot by one step. For example, 0.9995 becomes 1.0005, and the next update turns it
    // back down.
    if (fadeProgress >= 1 || fadeProgress <= 0) {
      fadeDirection *= -1
    }

    fadeProgress += (fadeStep * fadeDirection)
    alpha = (fadeProgress * 255).toInt()

    // Near the bottom, any progress below 1/255 truncates to alpha 0. For example, 0.003 × 255 =
    // 0.765, which becomes 0. So the star may be moved and recoloured on several updates in a row
    // while it is invisible.
    if (alpha > 255) {
      alpha = 255
    } else if (alpha <= 0) {
      // When fully faded out, the star moves to a new spot and takes a fresh colour from
      // nextColor.
      alpha = 0
      randomizePosition(maxX, maxY)
      color = nextColor()
      fillPaint.color = color
      strokePaint.color = color
      strokePaint.style = Paint.Style.STROKE
      strokePaint.strokeWidth = (size.toFloat() / 4f)
    }
  }

  private fun randomizePosition(maxX: Int, maxY: Int) {
    x = Math.round(Math.random() * maxX).toInt()
    y = Math.round(Math.random() * maxY).toInt()
  }

  fun draw(canvas: Canvas?): Canvas? {
    // The size is scaled from the 160 dpi baseline. For example, a size of 10 at an xdpi of 320
    // draws 20 pixels wide.
    val s =
      (size * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
    starDrawable.setBounds(0, 0, s, s)

    starDrawable.alpha = alpha

    // The canvas is translated back after drawing so later stars start from the same origin. A
    // null canvas throws at the drawable call.
    canvas?.translate(x.toFloat(), y.toFloat())
    starDrawable.draw(canvas!!)
    canvas.translate(-x.toFloat(), -y.toFloat())

    return canvas
  }

  class SizeRange(val min: Int, val max: Int)
}
