/*
 * Turns AlbumPicker's extras into one system request and answers with Photo items. On first
 * creation it starts one of two things: a chooser that captures a photo or a video into cache
 * files named by stamp, or a content picker limited to the allowed MIME types. The result is
 * copied or located in the cache on a background thread. It is then handed back on the UI thread,
 * and the activity finishes.
 */
package com.valsalix.photo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.valsalix.photo.AlbumPicker.Companion.AUTHORITY
import com.valsalix.photo.AlbumPicker.Companion.CAMERA
import com.valsalix.photo.AlbumPicker.Companion.COUNT
import com.valsalix.photo.models.album.entity.Photo
import java.io.File

/** Runs the system picker or the camera for AlbumPicker and answers with what came back as Photos. */
class AlbumActivity : Activity() {
    /**
     * Saved with the instance state so a recreated activity finds the camera's files; e.g. stamp
     * 42 gives camera_42.jpg, camera_42.mp4 and album_42_0, album_42_1 in cacheDir.
     */
    private var stamp = 0L
    private val camera get() = intent.getBooleanExtra(CAMERA, false)

    private fun file(ext: String) = File(cacheDir, "camera_$stamp.$ext")
    /**
     * A missing authority extra makes the !! throw, so camera use needs setFileProviderAuthority.
     */
    private fun uri(file: File) = FileProvider.getUriForFile(this, intent.getStringExtra(AUTHORITY)!!, file)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stamp = savedInstanceState?.getLong("stamp") ?: System.currentTimeMillis()
        // On recreation the earlier picker is still open and will deliver its result, so only
        // stamp is restored.
        if (savedInstanceState != null) return
        val pick = if (camera) {
            // A picture or a video, each written to its own file.
            fun capture(action: String, ext: String) = Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri(file(ext)))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val video = capture(MediaStore.ACTION_VIDEO_CAPTURE, "mp4")
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, intent.getIntExtra(AlbumPicker.MAX_SECOND, 15))
            Intent.createChooser(capture(MediaStore.ACTION_IMAGE_CAPTURE, "jpg"), null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(video))
        } else {
            val types = listOfNotNull(
                "image/*".takeIf { intent.getBooleanExtra(AlbumPicker.SHOW_PHOTO, true) },
                "video/*".takeIf { intent.getBooleanExtra(AlbumPicker.SHOW_VIDEO, true) })
            Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(COUNT, 1) > 1)
        }
        startActivityForResult(pick, 1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("stamp", stamp)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Several items arrive in clipData and a single one in data; no data at all gives an empty
        // list.
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
            ?: listOfNotNull(data?.data)
        // Picked items are copied off the main thread, so that uploads and viewers get a file path.
        Thread {
            val photos = ArrayList<Photo>()
            if (resultCode == RESULT_OK && camera) {
                // The jpg is checked first, so a video counts only when no photo was written; a
                // file the camera never wrote has length 0.
                listOf("jpg" to "image/jpeg", "mp4" to "video/mp4").firstOrNull { file(it.first).length() > 0 }
                    ?.let { (ext, type) -> photos.add(Photo(type, file(ext).path, uri(file(ext)), null)) }
            } else if (resultCode == RESULT_OK) {
                // e.g. count 3 with five items picked copies only the first three.
                uris.take(intent.getIntExtra(COUNT, 1)).forEachIndexed { n, uri ->
                    val copy = File(cacheDir, "album_${stamp}_$n")
                    runCatching { // an unreadable item is left out
                        contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
                        photos.add(Photo(contentResolver.getType(uri) ?: "image/*", copy.path, uri, null))
                    }
                }
            }
            runOnUiThread {
                // An empty list (cancelled, nothing readable, or no camera file) answers
                // RESULT_CANCELED, still with the list attached.
                setResult(if (photos.isEmpty()) RESULT_CANCELED else RESULT_OK,
                    Intent().putParcelableArrayListExtra(AlbumPicker.RESULT_PHOTOS, photos))
                finish()
            }
        }.start()
    }
}
