/*
 * Fluent builder contract: supply frame data and size with forData, chain the wanted detection
 * steps, each returning the builder, then call build to get one FaceAnalysis.
 */
package app.calvalix.timebooklogin.core.camera.interfaces

import app.calvalix.timebooklogin.core.camera.model.FaceAnalysis

interface IFaceAnalysisBuilder {
    fun forData(data: ByteArray?, width: Int, height: Int): IFaceAnalysisBuilder
    fun withFaceDetection(): IFaceAnalysisBuilder
    fun withSmileDetection(): IFaceAnalysisBuilder
    fun withLivelinessCheck(faceAnalysis: FaceAnalysis?, needToLivelinessValidate: Boolean): IFaceAnalysisBuilder
    fun withEyesDetection(): IFaceAnalysisBuilder
    fun withCalculationOfFaceDescriptor(): IFaceAnalysisBuilder
    fun build(): FaceAnalysis
}
