/*
 * A modal progress dialog that shows a single text message. Callers get an instance from
 * newInstance and then call show with a string resource id. show stores that id and the cancelable
 * flag before handing the fragment to the manager, so onViewCreated can put the text on screen
 * once the layout is inflated.
 */
package com.xd.wifi.mediumcloud.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.xd.wifi.mediumcloud.R

class KSDProgressDialogFragment : DialogFragment() {
    private var messageResId: Int? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sj_fragment_progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        // Uses the id stored by show, or R.string.loaing if none was stored.
        tvMessage.text = getString(messageResId ?: R.string.loaing)
    }

    fun show(fragmentManager: FragmentManager, @StringRes resId: Int, cancelable: Boolean = false) {
        messageResId = resId
        isCancelable = cancelable
        try {
            // Any exception from the transaction, such as showing after state was saved, is
            // printed and swallowed so the caller keeps running.
            super.show(fragmentManager, "progressDialogFragment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance(): KSDProgressDialogFragment {
            return KSDProgressDialogFragment()
        }
    }
}
