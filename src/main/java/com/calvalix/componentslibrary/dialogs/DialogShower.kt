package com.calvalix.componentslibrary.dialogs

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog

/**
 * A class for showing simple dialogs in a less complex way
 * Holding static functions to display a dialog with some special features
 */
class DialogShower {
    /**
     * Every dialog here is non-cancelable, so it closes only through its buttons and each callback
     * runs after the dialog is dismissed.
     */
    companion object {
        /**
         * Showing a regular modal dialog
         */
        @JvmStatic
        fun showModalDialog(context: Context, title: String, text: String, positiveTextButton: String, negativeTextButton: String, positiveAction: () -> Unit, negativeAction: () -> Unit) {
            // Each call builds and shows a new dialog; the context must be able to host a window,
            // such as an Activity.
            val builder = AlertDialog.Builder(context)

            // Set the dialog title and message
            builder.setTitle(title)
            builder.setMessage(text)

            // Set the positive button and its click listener
            builder.setPositiveButton(positiveTextButton) { dialog, _ ->
                // Dismiss the dialog
                dialog.dismiss()

                // Runs after dismiss, so the action may safely open another dialog.
                positiveAction()
            }

            // Set the negative button and its click listener
            builder.setNegativeButton(negativeTextButton) { dialog, _ ->
                // Dismiss the dialog
                dialog.dismiss()

                negativeAction()
            }

            // Set whether the dialog can be canceled by clicking outside or pressing the back button
            builder.setCancelable(false)

            // Create and show the dialog
            builder.show()
        }

        /**
         * Showing a dialog with an edit text that can be also filled by the user
         */
        @JvmStatic
        fun showModalDialogWithEditText(context: Context, title: String, text: String, positiveTextButton: String, negativeTextButton: String, positiveAction: (text: String) -> Unit, negativeAction: () -> Unit) {
            val builder = AlertDialog.Builder(context)

            // Set the dialog title and message
            builder.setTitle(title)
            builder.setMessage(text)

            // Create the EditText view dynamically
            val editText = EditText(context)
            // MATCH_PARENT width lets the field span the dialog; the builder places the view below
            // the message.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            editText.layoutParams = params
            builder.setView(editText)

            // Set the positive button and its click listener
            builder.setPositiveButton(positiveTextButton) { dialog, _ ->
                // Dismiss the dialog
                dialog.dismiss()

                // Read at click time, so the callback gets the text as typed; it may be an empty
                // string.
                positiveAction(editText.text.toString())
            }

            // Set the negative button and its click listener
            builder.setNegativeButton(negativeTextButton) { dialog, _ ->
                // Dismiss the dialog
                dialog.dismiss()

                negativeAction()
            }

            // Set whether the dialog can be canceled by clicking outside or pressing the back button
            builder.setCancelable(false)

            // Create and show the dialog
            builder.show()
        }

        /**
         * Showing a regular dialog for showing and telling the user about something, without having a negative action
         */
        @JvmStatic
        fun showModalOkDialog(context: Context, title: String, text: String, positiveTextButton: String, positiveAction: () -> Unit) {
            // Only a positive button is set, and since the dialog is non-cancelable the user must
            // press it to close.
            val builder = AlertDialog.Builder(context)

            // Set the dialog title and message
            builder.setTitle(title)
            builder.setMessage(text)

            // Set the positive button and its click listener
            builder.setPositiveButton(positiveTextButton) { dialog, _ ->
                // Dismiss the dialog
                dialog.dismiss()

                positiveAction()
            }

            // Set whether the dialog can be canceled by clicking outside or pressing the back button
            builder.setCancelable(false)

            // Create and show the dialog
            builder.show()
        }
    }
}
