/*
 * Binds one grid cell: child views are looked up once at construction, title and subtitle take
 * plain text, and setImage fills the artwork and recolours the cell. A null path shows the bundled
 * album_temp drawable straight away, while a real path goes through Glide as a bitmap request
 * capped at 512 by 512. Either way the image's dominant palette colour becomes the background of
 * the text area and card, and a contrasting colour tints the title, subtitle and play icon.
 */
package xyz.sydavan.swiftplayer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition

import xyz.sydavan.swiftplayer.Services.HelperClasses.PaletteHelper

/**
 * Each lookup below needs its id in the inflated cell layout, because every property is declared
 * non-null.
 */
class GridViewHolder(var itemView: View) {
    val image: ImageView = itemView.findViewById(R.id.grid_item_image)
    val textArea: RelativeLayout = itemView.findViewById(R.id.grid_item_text_area)
    val title: TextView = itemView.findViewById(R.id.grid_item_title)
    val subtitle: TextView = itemView.findViewById(R.id.grid_item_subtitle)
    val play: ImageView = itemView.findViewById(R.id.grid_play)
    val card: CardView = itemView.findViewById(R.id.grid_card)

    // Pads a non-square bitmap onto a square canvas filled with its dominant colour
    private fun createSquaredBitmap(srcBmp: Bitmap): Bitmap {
        if (srcBmp.width == srcBmp.height) {
            return srcBmp

        } else {
            // With a 300 by 200 bitmap, dim is 300 and the source is drawn at (0, 50), leaving
            // 50-pixel colour bands above and below; integer division puts an odd extra pixel on
            // the bottom or right band.
            val dim = Math.max(srcBmp.width, srcBmp.height)
            val dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(dstBmp)
            // White is used when the palette yields no dominant swatch.
            var color = PaletteHelper.getPaletteFromBitmap(srcBmp).getDominantColor(Color.WHITE)
            canvas.drawColor(color)
            canvas.drawBitmap(srcBmp, ((dim - srcBmp.width) / 2).toFloat(), ((dim - srcBmp.height) / 2).toFloat(), null)

            return dstBmp
        }
    }

    /**
     * The contrast colour comes from the same dominant colour so the text stays readable on the
     * tinted background.
     */
    private fun setViewColor(bitmap: Bitmap) {
        val color = PaletteHelper.getPaletteFromBitmap(bitmap).getDominantColor(Color.WHITE)
        val textColor = PaletteHelper.getContrastColor(color)

        this.textArea.setBackgroundColor(color)
        this.card.setBackgroundColor(color)
        this.title.setTextColor(textColor)
        this.subtitle.setTextColor(textColor)
        this.play.setColorFilter(textColor)
    }

    fun setImage(path: String?) {
        if (path == null) {
            // A load still pending for the item this view showed before is cancelled.
            Glide.with(this.itemView).clear(this.image)
            // The fallback drawable is decoded on the calling thread, so the cell is coloured
            // before this method returns.
            val bitmap = BitmapFactory.decodeResource(this.itemView.context.resources, R.drawable.album_temp)
            this.image.setImageBitmap(bitmap)
            setViewColor(bitmap)

        } else {
            Glide.with(this.itemView)
                    .asBitmap()
                    .load(path)
                    .apply(RequestOptions().placeholder(R.drawable.album_temp).fitCenter().override(512, 512))
                    // A view target keeps its request on the image view, so binding the view again
                    // cancels a load still pending for the item it showed before.
                    .into(object : ViewTarget<ImageView, Bitmap>(this.image) {
                        override
                        fun onResourceReady(resource: Bitmap?, transition: Transition<in Bitmap>?) {
                            // The callback's bitmap is nullable here; null falls back to the
                            // placeholder image and its colours.
                            if(resource is Bitmap) {
                                image.setImageBitmap(createSquaredBitmap(resource))
                                // Colours are read from the unpadded bitmap, so the padding bands
                                // do not weigh on the palette.
                                setViewColor(resource)

                            } else {
                                val bitmap = BitmapFactory.decodeResource(itemView.context.resources, R.drawable.album_temp)
                                image.setImageBitmap(bitmap)
                                setViewColor(bitmap)
                            }
                        }
                    })
        }
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle.text = subtitle
    }

    fun setTitle(title: String?) {
        this.title.text = title
    }
}
