/*
 * Defines a Binder callback interface through which another process reports install start, success
 * and failure with a cause for a package. Stub extends Binder, registers itself under a descriptor
 * string when constructed, and onTransact unmarshals each incoming transaction code into the
 * matching abstract callback. Subclasses implement only the three callbacks. The descriptor and
 * transaction codes must match those the calling side uses, or the interface token check rejects
 * the call.
 */
package app.calvalix.timebooklogin.infrastructure

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

interface IInstallAgentResultCallback : IInterface {

    fun onInstallStart(packageName: String?)

    fun onInstallSuccess(packageName: String?)

    fun onInstallFailed(packageName: String?, failureCause: String?)



    abstract class Stub : Binder(), IInstallAgentResultCallback {
        private val DESCRIPTOR = "com.sec.android.app.samsungapps.api.aidl.IInstallAgentResultCallback"

        companion object {
            /**
             * Codes start at IBinder.FIRST_CALL_TRANSACTION, which is 1, and must equal the
             * numbering the caller writes.
             */
            const val TRANSACTION_onInstallStart = 1
            const val TRANSACTION_onInstallSuccess = 2
            const val TRANSACTION_onInstallFailed = 3
        }

        init {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Every user-defined call transaction must carry the interface token
            if (code in IBinder.FIRST_CALL_TRANSACTION..IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface throws SecurityException when the token written by the caller
                // differs from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR)
            }
            when (code) {
                // INTERFACE_TRANSACTION asks for the descriptor; it lies outside the call range,
                // so no token check runs before it.
                INTERFACE_TRANSACTION -> {
                    reply?.writeString(DESCRIPTOR)
                    return true
                }
                TRANSACTION_onInstallStart -> {
                    // readString can return null, which is passed on because the callbacks accept
                    // nullable names.
                    val packageName = data.readString()
                    onInstallStart(packageName)
                    return true
                }
                TRANSACTION_onInstallSuccess -> {
                    val packageName = data.readString()
                    onInstallSuccess(packageName)
                    return true
                }
                TRANSACTION_onInstallFailed -> {
                    val packageName = data.readString()
                    // Arguments are read in the order the caller wrote them: package name first,
                    // then failure cause.
                    val failureCause = data.readString()
                    onInstallFailed(packageName, failureCause)
                    return true
                }
            }
            // Other codes, such as ping or dump requests, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags)
        }

    }
}
