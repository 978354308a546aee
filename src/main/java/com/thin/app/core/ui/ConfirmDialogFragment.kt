/*
 * Shows a title and a message with Cancel and OK buttons, built from the arguments that
 * newInstance stores. Only OK posts a result, sent through the parent fragment manager under the
 * caller's request key with RESULT_CONFIRMED set to true. Cancel or dismissal posts nothing, so a
 * listener receives no callback unless the user confirmed.
 */
package com.thin.app.core.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class ConfirmDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(ARG_TITLE))
            .setMessage(requireArguments().getString(ARG_MESSAGE))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                parentFragmentManager.setFragmentResult(
                    requireArguments().getString(ARG_REQUEST_KEY).orEmpty(),
                    bundleOf(RESULT_CONFIRMED to true)
                )
            }
            .create()

    companion object {
        const val RESULT_CONFIRMED = "confirmed"

        private const val ARG_REQUEST_KEY = "requestKey"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        fun newInstance(
            requestKey: String,
            title: String,
            message: String
        ): ConfirmDialogFragment = ConfirmDialogFragment().apply {
            // Values kept in arguments survive when the dialog is recreated after a configuration
            // change.
            arguments = bundleOf(
                ARG_REQUEST_KEY to requestKey,
                ARG_TITLE to title,
                ARG_MESSAGE to message
            )
        }
    }
}
