package com.valsalix.code.component.video

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.VideoView
import com.valsalix.widght.ToolbarWidget
import org.simple.eventbus.EventBus

/** Plays the video at the "camera_video_path" Uri; with "isDelete" it offers to remove it. */
class VideoViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri: Uri? = intent.getParcelableExtra("camera_video_path")
        val toolbar = ToolbarWidget(this, null)
        toolbar.ivRight1.setImageResource(android.R.drawable.ic_menu_delete)
        toolbar.ivRight1.visibility = if (intent.getBooleanExtra("isDelete", false)) View.VISIBLE else View.GONE
        toolbar.ivRight1.setOnClickListener {
            EventBus.getDefault().post(uri.toString(), "moments_delete_video")
            finish()
        }
        val video = VideoView(this)
        video.setMediaController(MediaController(this))
        video.setVideoURI(uri)
        video.start()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(video, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        })
    }
}
