/*
 * Contract deciding whether two face descriptor byte arrays match the same face.
 */
package app.calvalix.timebooklogin.core.camera.interfaces

interface IFaceComparator {
    fun compare(
        sourceFaceDescription: ByteArray,
        comparativeFaceDescription: ByteArray
    ) : Boolean
}
