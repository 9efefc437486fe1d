package app.pointo.views.stars

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import app.pointo.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Draws a scaled background bitmap with a field of fading stars on top. Star updates run on a
 * background executor, and a redraw is posted after each pass.
 */
class AnimatedStarsView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

  private val frameIntervalMs = 16L
  private var viewWidth = 0
  private var viewHeight = 0
  // Set and read by the loading thread, the executor and the UI thread.
  @Volatile
  private var background: Bitmap? = null
  @Volatile
  private var stars: List<Star> = emptyList()
  @Volatile
  private var starsDirty = false
  private var starColors = intArrayOf(Color.WHITE)
  private val random = Random()
  // A single thread runs the update passes one at a time, in the order they were submitted, and
  // ends after a second without one, so a discarded view leaves no thread behind.
  private val executor: ExecutorService = ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
  @Volatile
  private var starsCreated = false

  private var starCount: Int
  private var minStarSize: Int
  private var maxStarSize: Int
  private var backgroundImageRes: Int
  private var sizeRange: Star.SizeRange

  private var defaultStarCount = 0

  init {
    val typedArray =
      context.obtainStyledAttributes(
        attrs, R.styleable.AnimatedStarsView, defStyle, 0)

    // With the default count of 0, no stars exist until setStarCount is called.
    starCount =
      typedArray.getInt(R.styleable.AnimatedStarsView_starsView_starCount, defaultStarCount)
    minStarSize = typedArray.getDimensionPixelSize(R.styleable.AnimatedStarsView_starsView_minStarSize, 4)
    maxStarSize = typedArray.getDimensionPixelSize(R.styleable.AnimatedStarsView_starsView_maxStarSize, 24)
    backgroundImageRes =
      typedArray.getResourceId(
        R.styleable.AnimatedStarsView_starsView_backgroundImage, R.drawable.stars_bg_minimal_girl1_vertical_small)

    sizeRange = Star.SizeRange(minStarSize, maxStarSize)

    val starColorsResId =
      typedArray.getResourceId(R.styleable.AnimatedStarsView_starsView_starColors, 0)
    // A resource id of 0 means the attribute was not set, so starColors stays white.
    if (starColorsResId != 0) {
      starColors = context.resources.getIntArray(starColorsResId)
    }

    typedArray.recycle()
  }

  // Rebuilds every star using the current view size. Before the first layout that size is 0, so
  // every star sits at the origin.
  fun setStarCount(count: Int) {
    starCount = count
    initStars()
    updateStars()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    viewWidth = w
    viewHeight = h
    // Zero-sized layouts are skipped so the background is never requested at 0 by 0.
    if (viewWidth > 0 && viewHeight > 0) {

      val futureTarget =
        Glide.with(super.getContext())
          .asBitmap()
          .load(backgroundImageRes)
          .apply(RequestOptions().override(viewWidth, viewHeight).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
          .submit()

      // futureTarget.get() blocks, so it runs on a separate thread. initStars and updateStars then
      // run on that thread, not the UI thread.
      val thread =
        Thread {
          background = futureTarget.get()
          initStars()
          updateStars()
        }
      thread.start()
    }
  }

  override fun onDraw(canvas: Canvas) {
    // Nothing is drawn, not even the background, until the first initStars has finished.
    if (!starsCreated) return
    background?.let { canvas?.drawBitmap(it, 0f, 0f, null) }
    var modifiedCanvas: Canvas? = canvas
    // An update pass waits for the draw to finish, so no star moves while it is drawn.
    if (stars.isNotEmpty()) synchronized(this) {
      for (star in stars) {
        // Each star shifts the canvas and shifts it back, so the same canvas is passed from star
        // to star.
        modifiedCanvas = star.draw(modifiedCanvas)
      }
      // Drawing an update pass asks for the next one a frame later.
      if (starsDirty) postDelayed({ updateStars() }, frameIntervalMs)
      starsDirty = false
    }

    super.onDraw(modifiedCanvas!!)
  }

  // One rebuild at a time: the last one reads the last star count and size.
  @Synchronized
  private fun initStars() {
    val newList = ArrayList<Star>(starCount)
    for (i in 0 until starCount) {
      val newStar =
        Star(
          context,
          sizeRange,
          Math.round(Math.random() * viewWidth).toInt(),
          Math.round(Math.random() * viewHeight).toInt(),
          Math.random(),
          starColors[i % starColors.size],
          viewWidth,
          viewHeight) {
            // Later recolours pick an entry at random.
            starColors[random.nextInt(starColors.size)]
          }
      newList.add(newStar)
    }
    stars = newList
    starsCreated = true
  }

  private fun updateStars() {
    if (!starsCreated) return
    val runnable =
      Runnable {
        synchronized(this) {
          for (star in stars) {
            star.update(viewWidth, viewHeight)
          }
        }
        starsDirty = true
        // postInvalidate is used because this runs on the executor thread.
        postInvalidate()
      }

    executor.execute(runnable)
  }
}
