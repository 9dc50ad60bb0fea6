/*
 * Asks the user for a postcode, shown either as a dialog or as a full-screen fragment, and checks
 * it against `regex` before asking `DataController` to fetch live streams for it. The fetch result
 * comes back asynchronously as a `LiveStreamsFetchedEvent` on the `EventBus`, which the fragment
 * listens to only between `onStart` and `onStop`. An event with streams and a market id saves the
 * typed postcode in `LocationHelper`, hides the keyboard and closes the fragment. A postcode the
 * regex rejects, or a fetch without those values, goes through `onValidationFailure`, which
 * unlocks the input again.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.controller.DataController
import com.yahoo.mobile.client.android.plus7.event.DismissSnackbarEvent
import com.yahoo.mobile.client.android.plus7.event.LiveStreamsFetchedEvent
import com.yahoo.mobile.client.android.plus7.util.LocationHelper
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy

import java.util.regex.Pattern

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class PostcodeFragment : BaseDialogFragment() {

    /**
     * When false, the back key on the postcode field is consumed; when true, the prompt text
     * becomes the `request_location` string.
     */
    var dismissable = true
    /**
     * Selects the layout, the title removal, and whether success calls `dismiss()` or pops the
     * back stack.
     */
    var asDialog = false

    // Postcodes accepted as valid before live streams are fetched for them
    val regex = "^(0[289][0-9]{2})|([1345689][0-9]{3})|(2[0-8][0-9]{2})|(290[0-9])|(291[0-4])|(7[0-4][0-9]{2})|(7[8-9][0-9]{2})$"

    /**
     * Filled by `component.inject` in `onCreate`, so it must not be used before that call.
     */
    @Inject
    lateinit var dataController: DataController
    @Inject
    lateinit var eventBus: EventBus

    /**
     * Assigned in `onCreateView`; `onStop` and the event handler read `postcode`, so they depend
     * on the views having been created.
     */
    lateinit var request: TextView
    lateinit var postcode: EditText
    lateinit var submit: Button

    /**
     * build keeps the flags in the arguments too, so a fragment recreated after a rotation or a
     * process restore gets them back. One made without it keeps dismissable = true and asDialog
     * = false.
     */
    companion object Builder {
        const val TAG = "postcode"

        fun build(dismissable: Boolean, asDialog: Boolean): PostcodeFragment {
            val fragment = PostcodeFragment()
            fragment.dismissable = dismissable
            fragment.asDialog = asDialog
            fragment.arguments = Bundle().apply { putBoolean("dismissable", dismissable); putBoolean("asDialog", asDialog) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
        // Each current field value is the default, so a missing key keeps what `build` or the
        // initializer set.
        arguments?.let { dismissable = it.getBoolean("dismissable", dismissable); asDialog = it.getBoolean("asDialog", asDialog) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(if (asDialog) R.layout.dialog_postcode else R.layout.fragment_postcode, null)

        // The title feature is requested before the dialog shows any content, and only in dialog
        // mode.
        if (asDialog) dialog.window.requestFeature(Window.FEATURE_NO_TITLE)

        request = rootView.findViewById(R.id.request)
        submit = rootView.findViewById(R.id.submit)
        postcode = rootView.findViewById(R.id.postcode)

        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(postcode, InputMethodManager.SHOW_IMPLICIT)
        postcode.isFocusableInTouchMode = true
        postcode.requestFocus()
        postcode.requestFocusFromTouch()

        postcode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Submit is enabled only at exactly four characters, e.g. "200" disables it and
                // "2000" enables it; what the characters are is checked later by the regex.
                submit.isEnabled = (s?.length == 4)
            }
        })
        submit.setOnClickListener {
            // Submit and the field stay disabled while a fetch is pending, so one postcode is sent
            // at a time and the one stored is the one fetched; a failure path re-enables them.
            submit.isEnabled = false
            postcode.isEnabled = false
            // `matches()` needs the whole text to match, so the anchors binding only the first and
            // last alternatives change nothing; e.g. "2000" matches `2[0-8][0-9]{2}`, while "7500"
            // fits no alternative and fails.
            if (Pattern.compile(regex).matcher(postcode.text).matches()) {
                // The answer arrives as a `LiveStreamsFetchedEvent`, handled in
                // `onLiveStreamsFetchedEvent`.
                dataController.fetchLive(postcode.text.toString())
            }
            else {
                onValidationFailure()
            }
        }

        if (!dismissable) {
            // Consume the back key so the prompt cannot be dismissed
            postcode.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
        else {
            request.text = activity.getResources().getString(R.string.request_location)
        }

        trackEvent("Postcode_Input")

        return rootView
    }

    fun onValidationFailure() {
        if (isAdded) {
            // The message is built before the text is cleared below, so it shows the rejected
            // postcode.
            val snackbar = Snackbar.make(view!!, "${postcode.text} cannot be verified, please try again", Snackbar.LENGTH_SHORT)
            snackbar.show()

            submit.isEnabled = true;
            postcode.isEnabled = true
            // Clearing the text fires `afterTextChanged` with length 0, which disables submit
            // again right after the line above enabled it, so the user must type four characters
            // anew.
            postcode.text.clear()
        }
    }

    /**
     * Delivered on the main thread, so the handler can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveStreamsFetchedEvent(event: LiveStreamsFetchedEvent) {
        // Success needs non-null streams and a market id that is neither null nor the literal text
        // "null".
        if (event.streams != null && !(event.marketId == null || event.marketId == "null")) {
            if (isAdded) {
                val locationHelper = LocationHelper.getInstance(activity)
                // The field is locked while its fetch is pending, so it still holds that postcode.
                locationHelper.setManualPostcode(postcode.text.toString())

                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(postcode.windowToken, 0)

                trackEvent("Postcode_Accepted")
            }

            if (asDialog) {
                dismiss()
            }
            else {
                fragmentManager.popBackStackImmediate()
            }
        }
        else {
            onValidationFailure()
        }
    }

    override fun onResume() {
        super.onResume()

        trackView("Postcode_Input", "985250774")
    }

    override fun onStop() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(postcode.windowToken, 0)
        eventBus.unregister(this)

        super.onStop()
    }

    override fun onStart() {
        super.onStart()

        eventBus.register(this)
        // Each start posts this event to the bus, right after this fragment registers.
        eventBus.post(DismissSnackbarEvent())
    }

    protected fun trackView(screenName: String, spaceId: String) {
        trackView(screenName, spaceId, HashMap(0))
    }

    /**
     * Logs the screen name as an event through `trackEvent`, passing the parameters on.
     */
    protected fun trackView(screenName: String, spaceId: String, parameters: Map<String, Any?>) {
        trackEvent(screenName, parameters)
    }

    protected fun trackEvent(event: String) {
        trackEvent(event, HashMap(0))
    }

    protected fun trackEvent(event: String, parameters: Map<String, Any?>) {
        // Every tracking overload ends here, logging through `YSNSnoopy` with the `USER_ANALYTICS`
        // reason code.
        YSNSnoopy.getInstance().logEvent(event, true, parameters, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)
    }

}
