/*
 * Callback for the result of saving an image: either the saved file or a failure.
 */
package com.melmemex.utils

import java.io.File

interface OnPhotoSaveListener{
    fun onPhotoSaveSuccess(file:File)
    fun onPhotoSaveFail()
}
