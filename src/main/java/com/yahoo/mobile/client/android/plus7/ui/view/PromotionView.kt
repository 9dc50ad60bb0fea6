/*
 * Shows a promotional image in a card, first from a cached JPEG in app-private storage or a
 * placeholder, then replaced by a network image whose URL is read from shared preferences. All
 * setup happens in onFinishInflate, so the card works only when inflated from a layout containing
 * promo_image; the constructors add nothing. Each successful download overwrites the cache used by
 * the next inflation. A tap opens the stored promotion link and logs an analytics event.
 */
package com.yahoo.mobile.client.android.plus7.ui.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * A customized card view that contains an Image view to show the online pic from backend
 */
class PromotionView : CardView {
    /**
     * Bound in onFinishInflate; any access before that throws.
     */
    private lateinit var promotionView: ImageView

    /**
     * Keeps the network image target alive while the load runs, since Picasso holds it weakly.
     */
    private var promotionTarget: Target? = null

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {

    }

    override fun onFinishInflate() {
        // Bound first because every step below uses it.
        promotionView = findViewById(R.id.promo_image)
        super.onFinishInflate()
        val promotionImage = Plus7SharedPreferences.getString(context, "PROMOTION_IMAGE_URL")
        val diskImageName = "promotion_image.jpg"
        // Reads the cached file synchronously during inflation, on the thread doing the inflating.
        val diskImage = loadDiskImage(diskImageName)
        if (diskImage != null) {
            promotionView.setImageBitmap(diskImage)
        } else {
            promotionView.setImageResource(R.drawable.place_holder_list_thumbnail)
        }
        // Picasso delivers the bitmap later; if loading fails, the cached or placeholder image
        // stays in place.
        Picasso.with(context)
                .load(promotionImage)
                .into(object : Target {
                    override fun onBitmapFailed(errorDrawable: Drawable?) {
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        promotionView.setImageBitmap(bitmap)
                        saveDiskImage(bitmap, diskImageName)
                    }
                }.also { promotionTarget = it })
        // The URL is read at tap time, so a changed preference takes effect on the next tap.
        promotionView.setOnClickListener { it ->
            try {
                val promotionUrl = Plus7SharedPreferences.getString(context, "PROMOTION_URL")
                // An empty URL does nothing. The event is logged only when startActivity returns
                // without throwing, and a missing handler app is silently ignored.
                if (promotionUrl.length > 0) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(promotionUrl)))
                    YSNSnoopy.getInstance().logEvent("7Plus_promo", true, null, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)
                }
            } catch (ane: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Writes into the app's private images directory, which getDir creates if absent, as JPEG at
     * quality 100; opening the stream truncates any earlier file of that name.
     */
    private fun saveDiskImage(data: Bitmap?, name: String) {
        val cw = ContextWrapper(context)
        val directory = cw.getDir("images", Context.MODE_PRIVATE)
        val f = File(directory, name)
        if (!f.exists())
            f.createNewFile()
        val fo = FileOutputStream(f)
        // With a null bitmap the file is still opened and left empty; loadDiskImage then decodes
        // null and the placeholder is shown.
        if (data != null)
            data.compress(Bitmap.CompressFormat.JPEG, 100, fo)
        fo.close()
    }

    /**
     * Returns null when no cached file exists; otherwise it decodes the file, and use closes the
     * stream even if decoding throws.
     */
    private fun loadDiskImage(name: String): Bitmap? {
        val cw = ContextWrapper(context)
        val directory = cw.getDir("images", Context.MODE_PRIVATE)

        val f = File(directory, name)
        return if (f.exists()) {
            return FileInputStream(f).use { BitmapFactory.decodeStream(it) }
        } else {
            null
        }
    }
}
