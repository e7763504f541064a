/*
 * Lets the user compose a post of text plus up to MAXNUM photos or one video, and submit it
 * through PublishDynamicVM. Media arrives from the album picker result, the camera flow and
 * EventBus delete events. Each of these changes photoBeanList and then calls notifyAdapter to
 * rebuild the grid. The publish click checks the text, then picks a text-only, video or photo
 * upload. The view model answers through networkStatus and errorPhotoList, which addObserver
 * watches.
 */
package com.valsalix.moment.publish

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.valsalix.base.activity.MvvmBaseActivity
import com.valsalix.base.services.ILoginInfoService
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.base.utils.Constants
import com.valsalix.base.utils.StatuUtil
import com.valsalix.base.utils.listener.OnClickListener
import com.valsalix.base.utils.toast.ToastUtil
import com.valsalix.bean.moment.PhotoBean
import com.valsalix.code.component.video.VideoViewActivity
import com.valsalix.code.util.IllegalTextService
import com.valsalix.code.util.permission.ThreadUtil
import com.valsalix.moment.R
import com.valsalix.moment.databinding.ActivityPublishDynamicBinding
import com.valsalix.photo.AlbumPicker
import com.valsalix.photo.engine.ImageEngine
import com.valsalix.photo.models.album.entity.Photo
import com.valsalix.widght.listener.MTextWatcher
import com.valsalix.widght.pop.SelectPhotoTypePopWindow
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class PublishDynamicActivity : MvvmBaseActivity<ActivityPublishDynamicBinding, PublishDynamicVM>() {
    /**
     * Created on the first notifyAdapter call; later calls only swap its list with setList.
     */
    var addPhotoAdapter: AddPhotoAdapter? = null
    /**
     * Set by onActivityResult when a video is picked and cleared by deleteVideo; it chooses
     * uploadVideo over uploadPhoto and decides whether the first grid build gets an add tile.
     */
    var isVideo = false
    val service : ILoginInfoService by lazy { ARouter.getInstance().navigation(ILoginInfoService::class.java) }
    val selWindow by lazy{ SelectPhotoTypePopWindow(this) }
    /**
     * Selected media: onActivityResult adds type 1 for photos and type 2 for a video; the delete
     * subscriber and errorPhotoList replace it whole.
     */
    var photoBeanList: MutableList<PhotoBean> = ArrayList()

    private fun addListener() {
        // Choice 0 starts the camera flow; any other value opens the album.
        selWindow.setOnClickListener(object : OnClickListener<Int> {
            override fun onClick(t: Int) {
                if (t == 0) {
                    startTake()
                } else {
                    startAlbum()
                }
            }
        })
        binding.btnPublish.setOnClickListener {
            val content = binding.etContent.text.toString().trim()
            // Blank text skips the check, so a media-only post is never blocked here.
            if (!TextUtils.isEmpty(content) && IllegalTextService.isReplaceContext(content)){
                ToastUtil.toastSnackbarText(binding.parent, R.string.res_there_are_sensitive_words)
                return@setOnClickListener
            }
            // With no media and blank text nothing happens; with a video only the first entry's
            // url is uploaded, and it must be non-null.
            when (photoBeanList.size) {
                0-> {
                    if (TextUtils.isEmpty(content)) {
                        return@setOnClickListener
                    } else {
                        viewmodel.publishDynamic(content, null, null)
                    }
                }
                else -> {
                    if (isVideo) {
                        viewmodel.uploadVideo(photoBeanList[0].url!!, content,null, null)
                    } else {
                        viewmodel.uploadPhoto(photoBeanList, content, null, null)
                    }
                }
            }
        }
        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter uses the untrimmed length, so spaces count toward the 255 shown.
                binding.tvCount.text = "${s!!.length}/255"
                val content = binding.etContent.text.toString().trim()
                // The trimmed text is rechecked on every keystroke, so the tip and the button's
                // clickability follow the current text.
                if (IllegalTextService.isReplaceContext(content)) {
                    binding.tvSensitiveTip.visibility = View.VISIBLE
                    binding.btnPublish.isClickable = false
                } else {
                    binding.tvSensitiveTip.visibility = View.GONE
                    binding.btnPublish.isClickable = true
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    private fun addObserver(){
        viewmodel.networkStatus.observe(this) {
            when (it) {
                // Status 1 shows an error image toast and calls closeNetWork.
                1 -> {
                    ToastUtil.toastImage(binding.parent, R.mipmap.res_error_toast_image)
                    viewmodel.closeNetWork()
                }
                2 -> {
                    // 2处理结束
                    if (isVideo) {
                        // The key joins the user id with a fixed suffix, so each user has a
                        // separate count. The stored value is increased by one, saved, and the new
                        // total is posted.
                        val videoCount = MmkvHelper.mmkv.decodeInt(service.userId + "/moment_video_num", 0) + 1
                        MmkvHelper.mmkv.encode(service.userId + "/moment_video_num", videoCount)
                        EventBus.getDefault().post(videoCount, "moment_video_send_succes")
                    } else {
                        EventBus.getDefault().post("", "publish_dynamic_success")
                    }
                    finish()
                }
            }
        }
        // The view model sends back the photos it rejected; these become the new selection, and
        // closeErrorPhotos is called afterwards.
        viewmodel.errorPhotoList.observe(this){
            if (it!=null) {
                photoBeanList = it
                notifyAdapter()
                ToastUtil.toastShortMessage(R.string.res_sensitive_words)
                viewmodel.closeErrorPhotos()
            }
        }
    }

    private fun initView() {
        StatuUtil.setStatusBlack(this, binding.statusBarView)
        binding.toolbar.setToolbarbg1(R.color.transparent)
        // MTextWatcher is appended to the filters already on the field, so filters from the layout
        // stay in place.
        val filters: MutableList<InputFilter> = binding.etContent.filters.toMutableList()
        filters.add(MTextWatcher())
        binding.etContent.filters = filters.toTypedArray()
        // The first call builds the adapter and the empty grid.
        notifyAdapter()
    }

    @SuppressLint("CheckResult")
    fun notifyAdapter(){
        // newList is a copy, so the add tile (PhotoBean(0)) never enters photoBeanList.
        val photos = photoBeanList.toTypedArray()
        val newList = arrayListOf<PhotoBean>(*photos)
        if (addPhotoAdapter == null) {
            if (!isVideo) {
                newList.add(PhotoBean(0))
            }
            addPhotoAdapter = AddPhotoAdapter(newList)
            addPhotoAdapter!!.setOnItemClickListener { adapter, view, position ->
                if (newList[position].itemType == 0) {
                    selWindow.showPopupWindow()
                } else if (newList[position].itemType == 1){
                    startPhotoList(position)
                } else {
                    val intent = Intent(this, VideoViewActivity::class.java)
                    intent.putExtra("camera_video_path",Uri.parse(newList[position].url))
                    intent.putExtra("isDelete",true)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
            binding.rvPhotos.adapter = addPhotoAdapter
        } else {
            // Example: with 2 photos newList has 2 entries, fewer than 4, so an add tile is
            // appended. It is skipped if any entry has type 0 or 2, so a video never gets one.
            // With 4 photos there is no tile.
            if (newList.size < MAXNUM) {
                var isAdd = false
                for (photoBean in photoBeanList) {
                    if (photoBean.type == 0 || photoBean.type == 2) {
                        isAdd = true
                        break
                    }
                }
                if (!isAdd) {
                    newList.add(PhotoBean(0))
                }
            }
            addPhotoAdapter?.setList(newList)
        }
    }

    private fun startAlbum(){
        // The limit is the remaining room, e.g. 1 picked allows 3 more. The camera comes first
        // only while nothing is picked, videos are capped at 15 seconds, and request code 1005 is
        // matched in onActivityResult.
        AlbumPicker.createAlbum(this,false, ImageEngine.getInstance())
            .setFileProviderAuthority(Constants.PHOTO_FILE_PROVIDER)
            .setCount(MAXNUM - photoBeanList.size)
            .setCameraFirst(photoBeanList.size == 0)
            .setVideoMaxSecond(15)
            .setShowPhoto(true)
            .setShowVideo(true)
            .setShowGif(true)
            .setSpecialItemRatio(false)
            .setSpecialItemDefault(false)
            .start(1005)
    }

    private fun startPhotoList(position: Int){
        // Entries of type 0 are left out, so the edit screen gets only real media.
        val list = arrayListOf<PhotoBean>()
        photoBeanList.forEach {
            if (it.type != 0){
                list.add(it)
            }
        }
        PhotoLisEditActivity.startActivity(this,list,position)
    }

    private fun startTake(){
        // Permission 2 is requested first, then permission 1 with TakeCameraListener once it is
        // granted; a denial does nothing.
        ThreadUtil.requestPermission(
            2,
            object : ThreadUtil.PermissionCallback{
                override fun onGranted() {
                    ThreadUtil.requestPermission(1,TakeCameraListener(this@PublishDynamicActivity))
                }

                override fun onDenied() {
                }

            })
    }

    /**
     * Receives the list that remains after deletions on another screen and redraws the grid.
     */
    @Subscriber(tag = "moments_delete_photo")
    fun deletePhoto(photoBeans : ArrayList<PhotoBean>){
        photoBeanList = photoBeans
        notifyAdapter()
    }

    @Subscriber(tag = "moments_delete_video")
    fun deleteVideo(videoPath : String?){
        // Removing the video empties the selection and turns photo mode back on, so the add tile
        // returns.
        photoBeanList.clear()
        isVideo = false
        notifyAdapter()
    }

    override fun getLayoutId() : Int {
        return R.layout.activity_publish_dynamic
    }

    override fun onRetryBtnClick() {
    }

    override fun getBindingVariable() : Int {
        return 0
    }

    override fun init() {
        initView()
        addListener()
        addObserver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the album request that ended with RESULT_OK are handled; a null intent
        // or missing extra is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1005) {
            if (data != null) {
                val pickedPhotos: ArrayList<Photo>? = data.getParcelableArrayListExtra(AlbumPicker.RESULT_PHOTOS)
                if (pickedPhotos != null) {
                    for (photo in pickedPhotos) {
                        // A video clears the list and keeps only itself; a photo is appended.
                        // Example: picking a photo and then a video in one result leaves just the
                        // video with isVideo true.
                        if (photo.type.contains("video")){
                            isVideo = true
                            photoBeanList.clear()
                            photoBeanList.add(PhotoBean(2,photo.path,photo.uri,photo.bitmapUrl,false,null))
                        }else {
                            isVideo = false
                            photoBeanList.add(PhotoBean(1,photo.path,null,null,null,null))
                        }
                    }
                    notifyAdapter()
                }

            }
        }
    }

    override fun getViewModel(): PublishDynamicVM {
        // The factory passes the application, both dialogs and the login service to the view
        // model.
        return ViewModelProvider(
            this,
            PublishDynamicVM.Factory(
                this.application,
                dialog,
                dialog1,
                service
            )
        ).get(PublishDynamicVM::class.java)
    }

    companion object {
        /**
         * Caps the media count for both the grid's add tile and the album selection.
         */
        const val MAXNUM = 4
        fun startActivity(context : Context) {
            // The activity is started with no extra flags or extras.
            val intent = Intent(context, PublishDynamicActivity::class.java)
            context.startActivity(intent)
        }

    }
}
