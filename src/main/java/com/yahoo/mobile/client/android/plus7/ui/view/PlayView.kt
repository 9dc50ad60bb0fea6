/*
 * Builds a compound view by inflating a layout into a RelativeLayout and driving three child
 * widgets from one state switch. Every constructor funnels into init, which binds the children and
 * only then applies DISCONNECTED, so the children are bound before any setState call can reach
 * them. canClick is written only by setState, so it always reflects the last state applied.
 */
package com.yahoo.mobile.client.android.plus7.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.yahoo.mobile.client.android.plus7.R

/**
 * A box with a play button, a status text and a progress bar.
 * Each State sets the text of castingText and shows either the button or the ProgressBar.
 * While the ProgressBar is shown, canClick is false.
 */
class PlayView : RelativeLayout {

    var canClick: Boolean = true
    /**
     * These lateinit fields are set in init; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playButton: ImageView
    lateinit var castingText: TextView
    lateinit var loading: ProgressBar


    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as root attaches the layout's views as its children, which is
        // what lets the findViewById calls below find them.
        layoutInflater.inflate(R.layout.view_play, this)
        playButton = findViewById(R.id.play_button)
        castingText = findViewById(R.id.casting_text)
        loading = findViewById(R.id.loading)

        // A freshly built view therefore starts with empty text and the play button showing.
        setState(State.DISCONNECTED)
    }

    /**
     * Passes no extra text, so CASTING and CONNECTED show their short labels.
     */
    fun setState(state: State) {
        setState(state, null)
    }

    /**
     * Only CASTING and CONNECTED use extraText; for example CONNECTED with "Living Room" shows
     * "Ready to Cast to Living Room". Every other state ignores it.
     */
    fun setState(state: State, extraText: String?) {
        when (state) {
            PlayView.State.CONNECTING -> {
                castingText.text = "Connecting"
                playButton.visibility = View.INVISIBLE
                loading.visibility = View.VISIBLE
                canClick = false
            }

            PlayView.State.DISCONNECTING -> {
                castingText.text = "Disconnecting"
                playButton.visibility = View.INVISIBLE
                loading.visibility = View.VISIBLE
                canClick = false
            }

            PlayView.State.CASTING -> {
                if (extraText != null) {
                    castingText.text = "Casting to $extraText"
                } else {
                    castingText.text = "Casting"
                }
                playButton.visibility = View.VISIBLE
                loading.visibility = View.INVISIBLE
                canClick = true
            }

            PlayView.State.CONNECTED -> {
                if (extraText != null) {
                    castingText.text = "Ready to Cast to $extraText"
                } else {
                    castingText.text = "Ready to Cast"
                }
                playButton.visibility = View.VISIBLE
                loading.visibility = View.INVISIBLE
                canClick = true
            }

            // DISCONNECTED and LOADING both blank the text but differ in whether the button or the
            // spinner shows.
            PlayView.State.DISCONNECTED -> {
                castingText.text = ""
                playButton.visibility = View.VISIBLE
                loading.visibility = View.INVISIBLE
                canClick = true
            }

            PlayView.State.LOADING -> {
                castingText.text = ""
                playButton.visibility = View.INVISIBLE
                loading.visibility = View.VISIBLE
                canClick = false
            }

        }
    }

    /**
     * Each constant needs its own branch in setState to change what the view shows.
     */
    enum class State {
        CONNECTING,
        DISCONNECTING,
        CASTING,
        CONNECTED,
        DISCONNECTED,
        LOADING
    }
}
