/*
 * Builds its screen in code: a ToolbarWidget with a delete button above a full-size ImageView. The
 * list and start position come from the extras that startActivity puts in. show stores the index,
 * writes the 1-based counter into the toolbar and loads that photo's URL.
 */
package com.valsalix.moment.publish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.valsalix.bean.moment.PhotoBean
import com.valsalix.photo.engine.ImageEngine
import com.valsalix.widght.ToolbarWidget
import org.simple.eventbus.EventBus

/** Shows the moment's photos one at a time (a tap shows the next); deleting posts the rest. */
class PhotoLisEditActivity : Activity() {
    private lateinit var list: ArrayList<PhotoBean>
    private var position = 0
    private lateinit var toolbar: ToolbarWidget
    private lateinit var image: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = intent.getParcelableArrayListExtra("list")!!
        position = intent.getIntExtra("position", 0)
        toolbar = ToolbarWidget(this, null)
        toolbar.ivRight1.setImageResource(android.R.drawable.ic_menu_delete)
        toolbar.ivRight1.setOnClickListener {
            list.removeAt(position)
            // A new ArrayList is posted, so receivers do not share the list this screen goes on
            // changing.
            EventBus.getDefault().post(ArrayList(list), "moments_delete_photo")
            // Removing the last item clamps the index: deleting index 2 of 3 leaves 2 items and
            // shows index 1 as 2/2.
            if (list.isEmpty()) finish() else show(position.coerceAtMost(list.size - 1))
        }
        image = ImageView(this)
        // Wraps around: from index 1 of 2 the next is index 0.
        image.setOnClickListener { show((position + 1) % list.size) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(image, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        })
        show(position)
    }

    private fun show(index: Int) {
        position = index
        toolbar.tvCen.text = "${index + 1}/${list.size}"
        ImageEngine.loadPhoto(list[index].url, image)
    }

    companion object {
        fun startActivity(context: Context, list: ArrayList<PhotoBean>, position: Int) {
            context.startActivity(Intent(context, PhotoLisEditActivity::class.java)
                .putParcelableArrayListExtra("list", list).putExtra("position", position))
        }
    }
}
