/*
 * uploadVideo and uploadPhoto pass file paths to upload. upload posts each path to
 * app/moment/upload in turn on the io scheduler and hands the parsed answers, in path order, to a
 * callback on the main thread. That callback either calls publishDynamic, which posts a
 * PublishDynamicDto01 with service.userId to app/moment/publish, or sets one of the two LiveData.
 * Through ProtobufCallback, uploadDialog shows during the uploads and publishDialog during the
 * publish. closeNetWork and closeErrorPhotos set their LiveData back to null once the screen has
 * handled them.
 */
package com.valsalix.moment.publish

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valsalix.base.loading.LoadingDialog
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.bean.moment.PhotoBean
import com.valsalix.bean.network.NoDataRes.NoData01
import com.valsalix.bean.network.PublishDynamicDto.PublishDynamicDto01
import com.valsalix.bean.network.UploadFileRes.UploadFileRes01
import com.valsalix.network.ApiClient
import com.valsalix.network.callback.ProtobufCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import java.io.File

/**
 * Uploads a moment's media one file at a time, then publishes the text with their URLs.
 * networkStatus: 1 = failed, 2 = published. errorPhotoList: the photos left after the server
 * rejected some as sensitive (upload code [SENSITIVE]); nothing is published then.
 */
class PublishDynamicVM(
    app: Application,
    private val uploadDialog: LoadingDialog,
    private val publishDialog: LoadingDialog,
    private val service: ILoginInfoService
) : AndroidViewModel(app) {
    val networkStatus = MutableLiveData<Int?>()
    val errorPhotoList = MutableLiveData<MutableList<PhotoBean>?>()

    fun closeNetWork() {
        networkStatus.value = null
    }

    fun closeErrorPhotos() {
        errorPhotoList.value = null
    }

    fun publishDynamic(content: String, images: List<String>?, video: String?) {
        // A null image list becomes empty, and a null video becomes an empty string.
        val dto = PublishDynamicDto01.newBuilder().setUserId(service.userId).setContent(content)
            .addAllImages(images ?: emptyList()).setVideo(video ?: "").build()
        ApiClient.post("app/moment/publish").requestBody(dto.toByteArray().toRequestBody())
            .execute(object : ProtobufCallback(publishDialog) {
                override fun onNext(t: ResponseBody) {
                    // Answer code 1 means published (2); any other code is a failure (1).
                    networkStatus.value = if (NoData01.parseFrom(t.byteStream()).code == 1) 2 else 1
                }

                override fun onError() {
                    networkStatus.value = 1
                }
            })
    }

    // The trailing arguments of the two uploads are unused: callers pass null.
    fun uploadVideo(path: String, content: String, a: Any?, b: Any?) {
        // There is one path, so results[0] is its answer, and its data goes out as the video.
        upload(listOf(path)) { results ->
            if (results[0].code == 1) publishDynamic(content, null, results[0].data) else networkStatus.value = 1
        }
    }

    fun uploadPhoto(list: MutableList<PhotoBean>, content: String, a: Any?, b: Any?) {
        // Items of type 0 are not uploaded; each remaining url must be non-null, or !! throws.
        val photos = list.filter { it.type != 0 }
        upload(photos.map { it.url!! }) { results ->
            when {
                // With codes [1, 2, 1] there is no hard failure but one sensitive photo, so
                // errorPhotoList holds photos 0 and 2 and nothing is published. Codes [1, 1]
                // publish both data values, and an empty photo list completes at once and
                // publishes with no images.
                results.any { it.code != 1 && it.code != SENSITIVE } -> networkStatus.value = 1
                results.any { it.code == SENSITIVE } ->
                    errorPhotoList.value = photos.filterIndexed { i, _ -> results[i].code == 1 }.toMutableList()
                else -> publishDynamic(content, results.map { it.data }, null)
            }
        }
    }

    /**
     * concatMap waits for each upload before starting the next, which keeps results[i] matched to
     * paths[i].
     */
    private fun upload(paths: List<String>, done: (List<UploadFileRes01>) -> Unit) {
        val results = ArrayList<UploadFileRes01>()
        Observable.fromIterable(paths)
            .concatMap { ApiClient.post("app/moment/upload").requestBody(File(it).asRequestBody()).raw() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ProtobufCallback(uploadDialog) {
                override fun onNext(t: ResponseBody) {
                    results.add(UploadFileRes01.parseFrom(t.byteStream()))
                }

                override fun onError() {
                    // After an error done is never called, so nothing is published.
                    networkStatus.value = 1
                }

                override fun onComplete() {
                    // The upload dialog is dismissed before done can start the publish request.
                    super.onComplete()
                    done(results)
                }
            })
    }

    class Factory(
        val app: Application,
        val uploadDialog: LoadingDialog,
        val publishDialog: LoadingDialog,
        val service: ILoginInfoService
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PublishDynamicVM(app, uploadDialog, publishDialog, service) as T
    }

    companion object {
        const val SENSITIVE = 2
    }
}
