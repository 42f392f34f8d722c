package com.x9453.vpn.ui.plan

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.core.content.FileProvider

/**
 * Lets the payment page pick a picture from the gallery or take one with the camera. The result
 * comes back to PayPlanActivity.onActivityResult: request 1 for the file chooser, 2 for the older
 * one-file chooser.
 */
class WebChromeClientImpl(private val activity: PayPlanActivity) : WebChromeClient() {

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        // A chooser that is still open gets no answer, so it is released first.
        activity.mFilePathCallback?.onReceiveValue(null)
        activity.mFilePathCallback = filePathCallback

        val chooser = Intent.createChooser(pickImage(), null)
        // Without a file for the photo, only the gallery is offered.
        val photoFile = try { activity.createImageFile() } catch (e: Exception) { null }
        if (photoFile != null) {
            activity.mCameraPhotoPath = "file:" + photoFile.absolutePath
            val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photoFile))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePicture))
        }
        activity.startActivityForResult(chooser, 1)
        return true
    }

    /**
     * The one-file chooser of older WebViews.
     */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        activity.mUploadMessage = uploadMsg
        activity.startActivityForResult(Intent.createChooser(pickImage(), null), 2)
    }

    private fun pickImage(): Intent =
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
}
