/*
 * Adds or edits an employee's avatar photo on a screen built as a fragment, which shows its layout
 * through data binding and hands user actions to an AddNewEmployeePresenter built in onCreate. The
 * presenter calls back through the IAddNewEmployeeView methods to show toasts, load an avatar
 * file, offer an auto-crop or open the photo picker. The picker offers the camera and every
 * gallery app found. The camera's target file path is kept in PhotoPathHolder.currentPhotoPath
 * from createImageFile until onActivityResult reads it. Each Glide load goes through one listener
 * that keeps currentAvatarBitmap equal to the bitmap on screen, or null after a failed load.
 */
package app.calvalix.timebooklogin.view

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.GlideApp
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.cropTo
import app.calvalix.timebooklogin.databinding.ActivityAddNewEmployeeBinding
import app.calvalix.timebooklogin.log
import app.calvalix.timebooklogin.presenter.AddNewEmployeePresenter
import app.calvalix.timebooklogin.repositories.interfaces.IUserAvatarRepository
import app.calvalix.timebooklogin.view.interfaces.IAddNewEmployeeView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvalix.common.model.Rect
import com.calvalix.componentslibrary.dialogs.DialogShower


import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject

class ActivityAddNewPeople : BaseActivity(), IAddNewEmployeeView {

    companion object {
        /**
         * Arguments are set only when a bundle is given; without one, the "userUid" lookup in
         * onCreate falls back to an empty uid.
         */
        fun newInstance(args: Bundle? = null): ActivityAddNewPeople {
            return ActivityAddNewPeople().apply {
                if (args != null) arguments = args
            }
        }

        /**
         * Request code passed to startActivityForResult; onActivityResult ignores results with any
         * other code.
         */
        private const val CODE_NEW_PICTURE = 4
    }

    /**
     * Must be injected in onCreate before the presenter is constructed, because the presenter
     * receives it there.
     */
    @Inject
    lateinit var userAvatarRepository: IUserAvatarRepository

    private lateinit var mPresenter: AddNewEmployeePresenter
    private lateinit var mImageLoadListener: RequestListener<Bitmap>

    /**
     * Written by the Glide listener and by the auto-crop action, so it follows whatever bitmap was
     * last loaded or cropped.
     */
    override var currentAvatarBitmap: Bitmap? = null

    override fun onDestroy() {
        // Clearing the path when the screen is left stops a later screen from reading a stale camera
        // file path; a screen only recreated (e.g. rotated) keeps it for the camera's result.
        if (isRemoving) PhotoPathHolder.currentPhotoPath = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to happen before the presenter is built a few lines below, which reads
        // userAvatarRepository.
        ApplicationMain.appComponent()?.inject(this)

        // Both callbacks return false, so Glide still delivers the bitmap or the error drawable to
        // the ImageView; the listener only records the outcome.
        mImageLoadListener = object : RequestListener<Bitmap> {

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                // After a failed load the error drawable is shown, and clearing the field keeps a
                // stale bitmap from standing in for it.
                currentAvatarBitmap = null
                return false
            }

            override fun onResourceReady(bitmap: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                currentAvatarBitmap = bitmap
                return false
            }

        }

        // uid может быть пустым, если это добавление нового пользователя, а не редактирование нынешнего
        mPresenter = AddNewEmployeePresenter(
                arguments?.getString("userUid") ?: "",
                userAvatarRepository,
                this)
    }

    /**
     * Assigned in onCreateView; any method that touches binding.image before then throws because
     * the property is uninitialized.
     */
    private lateinit var binding: ActivityAddNewEmployeeBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The generic inflate is cast to the concrete binding type so its toolbar and image views
        // can be reached.
        binding = DataBindingUtil.inflate<ViewDataBinding>(
                inflater,
                R.layout.activity_add_new_employee,
                container,
                false) as ActivityAddNewEmployeeBinding
        // Gives the layout's binding expressions the presenter that handles the user's actions.
        binding.presenter = mPresenter
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same title is set on both this toolbar and the main activity's action bar further
        // down.
        binding.toolbar.title = "Сотрудник"
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp)

        ApplicationMain.mainActivity()?.supportActionBar?.show()

        binding.toolbar.setNavigationOnClickListener {
            // Back navigation goes to the employees list instead of popping this screen.
            viewNavigator.navigateToEmployeesListView(requireActivity(), false)
        }

        // устанавливаем тайтл
        ApplicationMain.mainActivity()?.supportActionBar?.title = "Сотрудник"
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayShowHomeEnabled(true)
        ApplicationMain.mainActivity()?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume so the presenter can refresh state every time the screen returns to
        // the foreground.
        mPresenter.onResume()
    }

    /**
     * The presenter asks for a picture here; the chosen image comes back later through
     * onActivityResult.
     */
    override fun requestNewAvatar() {
        requestImageFromAndroidSystem()
    }

    override fun notifyUserAboutSaveInfoComplete() {
        // The event is logged and the toast shown before navigating away, because navigation ends
        // this screen.
        runOnUiThread {
            log.logEvent("change_avatar")
            Toast.makeText(requireActivity(), "Фото добавлено", Toast.LENGTH_LONG).show()
            viewNavigator.navigateToEmployeesListView(requireActivity(), false)
        }
    }

    override fun notifyUserAboutEmptyAvatar() {
        runOnUiThread {
            Toast.makeText(requireActivity(), getString(R.string.user_avatar_is_empty), Toast.LENGTH_LONG).show()
        }
    }

    override fun notifyUserAboutBadName() {
        runOnUiThread {
            Toast.makeText(requireActivity(), getString(R.string.name_is_invalid), Toast.LENGTH_LONG).show()
        }
    }

    override fun notifyUserAboutBadCardNumber() {
        runOnUiThread {
            Toast.makeText(requireActivity(), getString(R.string.card_number_is_invalid), Toast.LENGTH_LONG).show()
        }
    }

    override fun notifyUserNotSentAvatar() {
        runOnUiThread {
            Toast.makeText(requireActivity(), "Не получилось отправить фото на сервер", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Both caches are skipped, so every call decodes the file as it is now rather than an older
     * cached copy stored under the same path.
     */
    override fun setNewEmployeeAvatar(avatarFile: File) {
        GlideApp.with(this)
                .asBitmap()
                .load(avatarFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.stub_user)
                .skipMemoryCache(true)
                .listener(mImageLoadListener)
                .into(binding.image)
    }

    /**
     * A null or empty message falls back to face_not_found: null shows face_not_found, "" shows
     * face_not_found, and "no face" shows "no face".
     */
    override fun notifyUserAboutBadAvatar(error: String?) {
        runOnUiThread {
            Toast.makeText(requireActivity(), error?.ifEmpty { getString(R.string.face_not_found) }
                    ?: getString(R.string.face_not_found), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * On "Yes" the held bitmap is cropped to rect and shown. If no bitmap is held it stays null
     * and Glide shows the error drawable. This load has no listener, so the field is set directly.
     */
    override fun suggestAutoCrop(rect: Rect) {
        runOnUiThread {
            DialogShower.showModalDialog(
                    requireActivity(),
                    title = "Лицо должно составлять не менее 30% фото",
                    text = "Обрезать автоматически?",
                    positiveTextButton = "Да",
                    negativeTextButton = "Отмена",
                    positiveAction = {
                        currentAvatarBitmap = currentAvatarBitmap?.cropTo(rect)
                        GlideApp.with(this)
                                .load(currentAvatarBitmap)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(R.drawable.stub_user)
                                .skipMemoryCache(true)
                                .into(binding.image)
                    },
                    negativeAction = {})
        }
    }

    //CAMERA CODE


    /**
     * Метод, c помощью которого из камеры мы достаем URL фотографии
     */
    @Suppress("DEPRECATION")
    private fun requestImageFromAndroidSystem() {
        //        begin camera code
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Extra asking the camera app to start with the front-facing lens.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING",
                android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
        // Camera intent first, then one intent per gallery app; the chooser receives them all.
        val intentList = ArrayList<Intent>()


        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            // On failure photoFile stays null and the path keeps its previous value.
            try {
                photoFile = createImageFile()
                log.d("ADD_NEW_PEOPLE", "createImageFile success " + PhotoPathHolder.currentPhotoPath)
            } catch (ex: IOException) {
                // Error occurred while creating the File
                log.d("ADD_NEW_PEOPLE", "createImageFile error =" + ex.message)
                ex.printStackTrace()
            }

            // Tries once more only when no path is held at all, as after a first attempt that
            // threw.
            if (PhotoPathHolder.currentPhotoPath == null) {
                try {
                    photoFile = createImageFile()
                    log.d("ADD_NEW_PEOPLE", "createImageFile success " + PhotoPathHolder.currentPhotoPath)
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    log.d("ADD_NEW_PEOPLE", "createImageFile error =" + ex.message)
                    ex.printStackTrace()
                }

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // Grants read and write access to every app that can take the picture, so
                // whichever the user picks can write the file.
                val resolvedIntentActivities = requireActivity().packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolvedIntentInfo in resolvedIntentActivities) {
                    val packageName = resolvedIntentInfo.activityInfo.packageName
                    requireActivity().grantUriPermission(packageName, Uri.fromFile(photoFile), Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                val photoURI: Uri = FileProvider.getUriForFile(requireContext(), "app.calvalix.self.timebooklogin.provider2", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Putting the URI in clipData makes the grant flags below cover the EXTRA_OUTPUT
                // URI, which the flags on their own would not reach.
                takePictureIntent.clipData = ClipData.newRawUri("", photoURI)

                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)


                // A generic "pick any image" request, copied once for each gallery app found.
                val galleryIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "image/*"
                }
                intentList.add(takePictureIntent)
                val listGallery = requireActivity().packageManager.queryIntentActivities(galleryIntent, 0)
                for (res in listGallery) {
                    val galleryAppIntent = Intent(galleryIntent)
                    galleryAppIntent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
                    galleryAppIntent.setPackage(res.activityInfo.packageName)
                    intentList.add(galleryAppIntent)
                }

                // The last entry is the main chooser intent: with no gallery apps it is the camera
                // intent, and with gallery apps A and B it is B's intent.
                val mainIntent: Intent = intentList[intentList.size - 1]
                val chooserIntent = Intent.createChooser(mainIntent, "Select source")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
                startActivityForResult(chooserIntent, CODE_NEW_PICTURE)
            }
        }
    }

    /**
     * A cancelled picker or another request code leaves the current avatar unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        log.d("ADD_NEW_PEOPLE", "on activity result with $data")
        if (requestCode == CODE_NEW_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // A result with no URI is taken as a camera capture and the URI is rebuilt from the
                // stored path, so the path must still be set here; it is cleared on the next line
                // only after being read.
                val imageUri = getPickImageResultUri(data)
                PhotoPathHolder.currentPhotoPath = null

                GlideApp.with(this)
                        .asBitmap()
                        .load(imageUri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.stub_user)
                        .listener(mImageLoadListener)
                        .into(binding.image)
            }
        }
    }

    /**
     * A camera result is read from the stored path, or gives null if no path is held. A gallery
     * result gives the URI the picker returned.
     */
    private fun getPickImageResultUri(data: Intent?): Uri? {
        val isCamera = isCameraCapture(data)
        return if (isCamera) {
            val path = PhotoPathHolder.currentPhotoPath
            if (path != null) {
                val file = File(path)
                Uri.fromFile(file)
            } else {
                null
            }
        } else {
            data?.data
        }
    }

    // the camera writes to EXTRA_OUTPUT and returns no intent, or one without a URI
    private fun isCameraCapture(data: Intent?): Boolean {
        // Any result without a URI counts as camera capture, so a gallery picker that returns none
        // is treated as a camera shot; with no stored path the URI is null and Glide shows the
        // error drawable.
        return data?.data == null
    }


    /**
     * Метод, который создает файл, в котором будет лежать фотография
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The prefix is "JPEG_" plus a 15-character timestamp plus "_"; createTempFile appends
        // digits and ".jpg", so two files made in the same second still differ.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // Uses the app's own external pictures folder; createTempFile puts the file in the system
        // temp directory if this returns null.
        val storageDir = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        )


        // Save a file: path for use with ACTION_VIEW intents
        PhotoPathHolder.currentPhotoPath = "" + image.absolutePath
        // The path is recorded before returning so onActivityResult can find the camera output
        // even if this instance is recreated.
        return image
    }
}
