/*
 * Keeps a Bluetooth RFCOMM link to a lock device and turns the device's text stream into lock
 * states. connectIfItNeed opens a socket through connectByReflection, and manageMyConnectedSocket
 * then starts a ReadThread on that socket. When the stream is idle, the thread polls the device by
 * writing a single byte, assembles brace-delimited fragments into messages and posts each one to
 * mHandler, which keeps valid JSON in mMessage or schedules a restart. write and readStates clear
 * the thread's needAsking flag so the poll loop steps aside while they use the stream, and
 * readFromConnectedDevice parses mMessage into the three inherited state flags. Failures route
 * back into restart, which closes the old socket and reconnects on the shared coroutine scope.
 */
package app.calvalix.timebooklogin.infrastructure.lockdevice

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.Message
import androidx.databinding.Bindable
import app.calvalix.timebooklogin.BR
import app.calvalix.timebooklogin.common.CommonWorkCoroutineScope
import app.calvalix.timebooklogin.core.config.ApplicationSettings
import app.calvalix.timebooklogin.core.constants.BluetoothState
import app.calvalix.timebooklogin.core.constants.UsbDeviceType
import app.calvalix.timebooklogin.infrastructure.events.DoorWasOpenedEvent
import app.calvalix.timebooklogin.log
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BluetoothClient : DeviceClientBase() {
	/**
	 * Guards connectIfItNeed against re-entry; every exit path of that method sets it back to
	 * false.
	 */
	private var mConnectInProgress = false

	private var mWorkSocket: BluetoothSocket? = null
	private var mWorkThread: ReadThread? = null
	private var mInputStream: InputStream? = null
	private var mOutputStream: OutputStream? = null

	@get:Bindable
	var bluetoothState = BluetoothState.Connecting
		set(value) {notifyPropertyChanged(BR.bluetoothState); field = value}

	@get:Bindable
	var bluetoothAvailable = false
		set(value) {notifyPropertyChanged(BR.bluetoothAvailable); field = value}

	/**
	 * Null on hardware without Bluetooth; isDeviceConnected and connectIfItNeed both check for
	 * that.
	 */
	private val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
	private val mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
	/**
	 * Latest JSON text from the device, empty until the first valid message arrives; it is not
	 * cleared after parsing, so later reads parse the same text until the handler replaces it.
	 */
	private var mMessage = ""

	companion object {
		private const val RESTART_COMAND = "RESTART"
	}

	@SuppressLint("HandlerLeak")
	private val mHandler = object: Handler() {
		// Text that parses as a JSON object or array replaces mMessage, RESTART_COMAND or an empty
		// string marks the device unavailable and reconnects, and any other text is ignored.
		override fun handleMessage(msg: Message?) {
				val mes = msg?.obj as String
				if(isJSONValid(mes)) {
					mMessage = mes
					log.d("DEVICE_INTEGRATION", "message $mMessage")
				}
				if(mes == RESTART_COMAND) {
					bluetoothAvailable = false
					restart()
				}else if(mes.isEmpty()){
					bluetoothAvailable = false
					restart()
				}
		}
	}

	/**
	 * Runs on the shared scope so the caller is not blocked; because connectIfItNeed calls restart
	 * again on failure, attempts repeat until one connects.
	 */
	private fun restart(){
		CommonWorkCoroutineScope.instance().launch{
			cancelPreviousConnection()
			connectIfItNeed()
		}
	}

	override fun isDeviceConnected(): Boolean{
		return mBluetoothAdapter?.isEnabled ?: false
	}

	/**
	 * Pauses polling and waits 100 ms so the reader's own poll write is out of the way; a socket
	 * that exists but is not connected, or any exception, triggers a reconnect and a false result,
	 * and the finally block re-enables polling on every path.
	 */
	override suspend fun write(data: ByteArray, offset: Int, length: Int): Boolean{
		mWorkThread?.needAsking?.set(false)
		delay(100)
		try{
			if(mWorkSocket?.isConnected == true) {
				mOutputStream?.write(data)
				return true
			}
			else if(mWorkSocket != null){
				cancelPreviousConnection()
				connectIfItNeed()
			}
		} catch (e: Exception) {
			log.e("DEVICE_INTEGRATION", e)
			cancelPreviousConnection()
			connectIfItNeed()
		}
		finally {
			mWorkThread?.needAsking?.set(true)
		}
		return false
	}

	override suspend fun readStates(): Boolean {
		mWorkThread?.needAsking?.set(false)
		delay(300)
		var result = readFromConnectedDevice()
		var count = 1
		// At most four reads happen: count goes 1, 2, 3, 4, and after the fourth failure one more
		// 300 ms delay passes before count > 3 breaks the loop.
		while(result == false){
			delay(300)
			if(count > 3)
				break
			count++;
			result = readFromConnectedDevice()
		}
		mWorkThread?.needAsking?.set(true)
		return result
	}

	/**
	 * An empty mMessage or a missing key throws, so all three states fall back to false and
	 * readStates gets false to retry.
	 */
	private suspend fun readFromConnectedDevice(): Boolean{
		try {
			waitMessageUpdate()
			val mes = JSONObject(mMessage)
			mUnlockState.set(mes.getBoolean("unlock"))
			mPassState.set(mes.getBoolean("pass"))
			mDoorOpenComleteState.set(mes.getBoolean("openDoor"))
			log.d("DEVICE_INTEGRATION", "Read values complete")
			return true
		}
		catch (e: Exception){
			log.e("DEVICE_INTEGRATION", e)
			mUnlockState.set(false)
			mPassState.set(false)
			mDoorOpenComleteState.set(false)
			log.d("DEVICE_INTEGRATION", "Read values fail")
			return false
		}

	}

	/**
	 * Polls every 100 ms and stops after four waits, about 400 ms, without reporting a timeout;
	 * the JSON parse that follows then fails on empty text.
	 */
	private suspend fun waitMessageUpdate(){
		var tryCount = 0
		while(mMessage.isEmpty()){
			tryCount++;
			delay(100)
			if(tryCount > 3)
				break
		}
	}

	private fun manageMyConnectedSocket(socket: BluetoothSocket) {
		// Tells any previous reader to stop, so an error it hits from the closed stream does not
		// post another restart.
		mWorkThread?.needWork?.set(false)
		var tmpIn: InputStream? = null
		var tmpOut: OutputStream? = null
		try {
			tmpIn = socket.inputStream
			tmpOut = socket.outputStream
		} catch (e: Exception) {
			log.e("DEVICE_INTEGRATION", e)
		}
		mInputStream = tmpIn
		mOutputStream = tmpOut

		// The reader gets this client so it can poll through write, and mHandler so messages reach
		// the handler's thread.
		mWorkThread = ReadThread(mInputStream!!, this, mHandler)
		mWorkThread!!.start()
		bluetoothAvailable = true
	}

	private class ReadThread(private val inputStream: InputStream, private val bluetoothClient: BluetoothClient, private val messageHandler: Handler) : Thread() {
		var builder : StringBuilder = StringBuilder()
		var needWork : AtomicBoolean = AtomicBoolean(true)
		var needAsking : AtomicBoolean = AtomicBoolean(true)
		override fun run() {
			val readBuffer = ByteArray(256) // buffer store for the stream
			var bytes: Int // bytes returned from read()

			while (true) {
				try {
					if(!needWork.get())
						break

					// While polling is allowed and no bytes wait, control falls through to send a
					// poll byte; with needAsking cleared it blocks in read instead.
					if(!needAsking.get() || inputStream.available() != 0){
						bytes = inputStream.read(readBuffer)
						val inputMessage = String(readBuffer, 0, bytes).trim('\u0000')
						// Bytes before the first '{' are dropped only when no message is being
						// assembled.
						if(builder.isEmpty()) {
							if(inputMessage.contains("{")){
								val start = inputMessage.indexOf('{')
								builder.append(inputMessage.substring(start))
							}
						}
						else {
							builder.append(inputMessage)
						}

						val str = builder.toString()
						// The first '}' ends a message; for example "{"a":1}{"b"" yields "{"a":1}"
						// and keeps "{"b"" as the start of the next message.
						if(str.contains('{') && str.contains('}')
							&& str.indexOf('{') < str.indexOf('}')) {
							val message = str.substring(str.indexOf('{'), str.indexOf('}') + 1)
							messageHandler.obtainMessage(0, message.trim('\u0000')).sendToTarget()
							builder = StringBuilder()
							val tail = str.substring(str.indexOf('}'))
							if(tail.contains('{')){
								val start = tail.indexOf('{')
								builder.append(tail.substring(start))
							}
						}

						// Discards pending text over 150 characters so a missing '}' cannot grow
						// the buffer without bound.
						if(str.length > 150)
							builder = StringBuilder()
						continue
					}

					runBlocking {
						// write clears and restores needAsking itself, then the thread sleeps 10
						// ms before the next pass.
						bluetoothClient.write(byteArrayOf(2), 0, 64);
						sleep(10)
					}
				} catch (e: Exception) {
					log.e("DEVICE_INTEGRATION", e)
					// needWork false means a newer connection replaced this reader, so it exits
					// quietly; otherwise RESTART_COMAND makes the handler reconnect.
					if(!needWork.get())
						return
					messageHandler.obtainMessage(0, RESTART_COMAND).sendToTarget()
					break
				}
			}
		}
	}

	override fun disconnect(){
		CommonWorkCoroutineScope.instance().launch{
			cancelPreviousConnection()
		}
	}

	override fun connectIfItNeed() {
		// Returns at once when no device type is configured or the link is already up.
		if (ApplicationSettings.usbDeviceType == UsbDeviceType.NO_DEVICE)
			return
		try {
			if(mConnectInProgress)
				return
			mConnectInProgress = true

			if(bluetoothAvailable) {
				mConnectInProgress = false
				return
			}

			if (mBluetoothAdapter != null) {
				if (!connectByReflection(mBluetoothAdapter)) {
					mConnectInProgress = false
					restart()
					return
				}
			}
			if(bluetoothState != BluetoothState.Connected) {
				mConnectInProgress = false
				restart()
				return
			}
			mConnectInProgress = false
		}
		catch (e: Exception) {
			log.e("DEVICE_INTEGRATION", e)
			mConnectInProgress = false
			restart()
		}
	}

	private fun cancelPreviousConnection(){
		try{
			mWorkSocket?.close()
			mOutputStream?.close()
			mInputStream?.close()
		}
		catch (e: Exception){
			log.e("DEVICE_INTEGRATION", e)
		}
	}

	/**
	 * Tries the standard insecure RFCOMM socket first and, if connecting fails, a socket from the
	 * hidden createInsecureRfcommSocket method on channel 1.
	 */
	private fun connectByReflection(mBluetoothAdapter: BluetoothAdapter): Boolean {
		log.d("DEVICE_INTEGRATION", "Connect...")
		bluetoothState = BluetoothState.Connecting
		try {
			val remoteDevice = mBluetoothAdapter.getRemoteDevice(ApplicationSettings.bluetoothDeviceAddress)
			// Setting Passkey for Bonding
			remoteDevice.setPin("8964".toByteArray())
			// Creating socket to connect to device.
			var temp: BluetoothSocket? = null
			temp = try {
				temp = remoteDevice.createInsecureRfcommSocketToServiceRecord(mUUID)
				temp.connect()
				temp
			} catch (e: Exception) {
				// Close the socket that failed to connect, then fall back to the hidden
				// createInsecureRfcommSocket(int) method; its socket is closed too if it fails
				runCatching { temp?.close() }
				val m = remoteDevice.javaClass.getMethod(
					"createInsecureRfcommSocket",
					Int::class.javaPrimitiveType
				)
				val socket = m.invoke(remoteDevice, 1) as BluetoothSocket
				try { socket.connect() } catch (ex: Exception) { runCatching { socket.close() }; throw ex }
				socket
			}
			if (temp == null) {
				bluetoothState = BluetoothState.ConnectFail
				return false
			}
			// Starting a new thread for handling
			// incoming and outgoing request
			manageMyConnectedSocket(temp)
			mWorkSocket = temp
			log.d("DEVICE_INTEGRATION", "Connection complete")
			bluetoothState = BluetoothState.Connected
			return true
		} catch (e: Exception) {
			log.e("DEVICE_INTEGRATION", e)
			log.d("DEVICE_INTEGRATION", "Connection fail")
			// Power-cycles the adapter: it is disabled if enabled and not connected, then enabled,
			// with 2 s waits that block the calling thread for up to 4 s.
			runBlocking{
				if(mBluetoothAdapter.isEnabled && bluetoothState != BluetoothState.Connected) {
					mBluetoothAdapter.disable()
					delay(2000)
				}
				mBluetoothAdapter.enable()
				delay(2000)
			}
			bluetoothState = BluetoothState.ConnectFail
		}
		return false
	}

	/**
	 * After 200 ms posts DoorWasOpenedEvent, which is true only when connected and the last read
	 * reported "openDoor".
	 */
	override suspend fun readDoorOpenedCallback(){
		delay(200)
		EventBus.getDefault().post(DoorWasOpenedEvent(bluetoothState == BluetoothState.Connected && mDoorOpenComleteState.get()))
	}

	/**
	 * Accepts either JSON object or JSON array text.
	 */
	fun isJSONValid(test: String): Boolean {
		try {
			JSONObject(test)
		} catch (ex: JSONException) {
			// e.g. in case JSONArray is valid as well...
			try {
				JSONArray(test)
			} catch (ex1: JSONException) {
				return false
			}
		}
		return true
	}
}
