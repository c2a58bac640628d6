/*
 * Lets the user pan a photo under a fixed frame view, then cuts the photo and its mask to what the
 * frame covers. attach finds the views and hooks up touch and layout. setPhoto shows a bitmap and
 * resets the pan. Touch moves add to a pan offset, and updateMatrix turns scale-to-cover plus that
 * offset into the image matrix. getCropRect maps the frame back through the inverse matrix into
 * bitmap pixels, and applyCrop rescales that rectangle to each source bitmap's size.
 */
package valdero.fragments

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import yo.app.R
import yo.valdero.core.PhotoData

/**
 * The pan-and-crop step (cut_frame_fragment): the photo is dragged under a fixed cut frame that
 * it covers; applyCrop cuts the photo and its mask to what the frame holds.
 */
class CropViewController(fragment: PreviewFragment) {
    private var container: ViewGroup? = null
    private var imageView: ImageView? = null
    private var frameView: View? = null
    private var photoData: PhotoData? = null
    private var bitmap: Bitmap? = null
    private val matrix = Matrix()
    /**
     * The pan in view pixels away from the centred position. updateMatrix clamps it so the photo
     * keeps covering the frame.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var editable = false
    private var fullScreen = true
    /**
     * Set by any drag move and cleared only by an applyCrop that gets a rectangle; applyCrop does
     * nothing while it is false.
     */
    private var changed = false

    fun setFullScreen(value: Boolean) {
        fullScreen = value
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attach(container: ViewGroup) {
        this.container = container
        imageView = container.findViewById(R.id.crop_image)
        frameView = container.findViewById(R.id.cut_frame)
        imageView?.setOnTouchListener { _, e -> onTouch(e) }
        container.addOnLayoutChangeListener(layoutListener)
    }

    /**
     * Recomputes the matrix on every layout, since the frame's size and position exist only after
     * layout.
     */
    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateMatrix() }

    fun setPhoto(photoData: PhotoData, bitmap: Bitmap) {
        this.photoData = photoData
        this.bitmap = bitmap
        offsetX = 0f
        offsetY = 0f
        imageView?.setImageBitmap(bitmap)
        updateMatrix()
    }

    fun setEditable(value: Boolean) {
        editable = value
    }

    fun setControlsVisible(value: Boolean) {
        frameView?.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun getMenuId(): Int = R.menu.sky_eraser_accept

    fun hasChanges(): Boolean = changed

    /** The frame in bitmap pixels. */
    fun getCropRect(): Rect? {
        val frame = frameView ?: return null
        val bitmap = bitmap ?: return null
        // A zero width means the frame is not laid out yet, so no rectangle can be derived from
        // it.
        if (frame.width == 0) return null
        val r = RectF(frame.left.toFloat(), frame.top.toFloat(), frame.right.toFloat(), frame.bottom.toFloat())
        val inverse = Matrix()
        // The matrix maps bitmap pixels to view pixels, so its inverse brings the frame's view
        // bounds into bitmap pixels.
        matrix.invert(inverse)
        inverse.mapRect(r)
        val rect = Rect()
        r.round(rect)
        // The rounded rectangle is clipped to the bitmap, and the result is null when the two do
        // not overlap.
        return if (rect.intersect(0, 0, bitmap.width, bitmap.height)) rect else null
    }

    /** Cuts the photo and the mask to the frame, when the photo was moved. */
    fun applyCrop() {
        if (!changed) return
        val photoData = photoData ?: return
        val bitmap = bitmap ?: return
        val rect = getCropRect() ?: return
        photoData.photo = cut(photoData.photo, rect, bitmap)
        photoData.mask = cut(photoData.mask, rect, bitmap)
        // The stored rectangle is in the shown bitmap's pixels, not the source's.
        photoData.cropRect = rect
        changed = false
    }

    private fun cut(source: Bitmap?, rect: Rect, shown: Bitmap): Bitmap? {
        source ?: return null
        // The shown bitmap may differ in size from the source. For example, a 4000-wide photo
        // shown 1000 wide gives sx 4, so a left edge of 100 becomes 400.
        val sx = source.width / shown.width.toFloat()
        val sy = source.height / shown.height.toFloat()
        val r = Rect((rect.left * sx).toInt(), (rect.top * sy).toInt(), (rect.right * sx).toInt(), (rect.bottom * sy).toInt())
        // Width and height are kept at least 1, because createBitmap rejects empty sizes.
        return Bitmap.createBitmap(source, r.left, r.top, r.width().coerceAtLeast(1), r.height().coerceAtLeast(1))
    }

    private fun onTouch(e: MotionEvent): Boolean {
        if (!editable) return false
        when (e.actionMasked) {
            // Only the start point is stored here; each move then adds its difference from the
            // last point.
            MotionEvent.ACTION_DOWN -> { lastX = e.x; lastY = e.y }
            MotionEvent.ACTION_MOVE -> {
                offsetX += e.x - lastX
                offsetY += e.y - lastY
                lastX = e.x
                lastY = e.y
                changed = true
                updateMatrix()
            }
        }
        // When editable, every event is consumed, so Android keeps sending the rest of the gesture
        // to this listener.
        return true
    }

    /** Scales the photo to cover the frame, centred and moved by the drag, kept over the frame. */
    private fun updateMatrix() {
        val bitmap = bitmap ?: return
        val frame = frameView ?: return
        if (frame.width == 0 || frame.height == 0) return
        // The larger ratio makes the photo cover the frame. For example, a 2000x1000 bitmap and a
        // 500x500 frame give scale 0.5, so the photo is drawn at 1000x500.
        val scale = maxOf(frame.width / bitmap.width.toFloat(), frame.height / bitmap.height.toFloat())
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        // Half the overhang on each axis. In the example above, maxX is 250 and maxY is 0, so only
        // horizontal panning moves the photo.
        val maxX = (w - frame.width) / 2
        val maxY = (h - frame.height) / 2
        offsetX = offsetX.coerceIn(-maxX, maxX)
        offsetY = offsetY.coerceIn(-maxY, maxY)
        matrix.setScale(scale, scale)
        // Centres the scaled photo on the frame, then adds the clamped drag offset.
        matrix.postTranslate(frame.left + (frame.width - w) / 2 + offsetX, frame.top + (frame.height - h) / 2 + offsetY)
        imageView?.imageMatrix = matrix
        imageView?.invalidate()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        updateMatrix()
    }

    fun onDestroyView() {
        container?.removeOnLayoutChangeListener(layoutListener)
        imageView?.setOnTouchListener(null)
        container = null
        imageView = null
        frameView = null
    }

    fun release() {
        bitmap = null
        photoData = null
    }
}
