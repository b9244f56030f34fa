/*
 * Declares a FaceFinder class whose body is only an empty companion object.
 */
package app.calvalix.timebooklogin.core.camera

class FaceFinder {

    companion object
}
