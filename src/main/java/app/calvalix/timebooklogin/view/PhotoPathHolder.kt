/*
 * Holds the current photo path for the whole process and logs every assignment, including null.
 */
package app.calvalix.timebooklogin.view

import app.calvalix.timebooklogin.log

object PhotoPathHolder {
    var currentPhotoPath: String? = null
        set(value) {
            log.d("ADD_NEW_PEOPLE", "someone changes photopath to $value")
            field = value
        }
}
