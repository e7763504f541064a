/*
 * Shows each PhotoBean as an 80dp square ImageView. itemType 0 draws an add icon, and any other
 * type loads its cover or URL through ImageEngine. Taps reach the one listener with the adapter,
 * the view and the holder's current position.
 */
package com.valsalix.moment.publish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valsalix.bean.moment.PhotoBean
import com.valsalix.code.util.DensityUtil
import com.valsalix.photo.engine.ImageEngine

/** The moment's media tiles. [data] stays the adapter's list: setList refills it. */
class AddPhotoAdapter(private val data: ArrayList<PhotoBean>) : RecyclerView.Adapter<AddPhotoAdapter.Holder>() {
    private var listener: ((AddPhotoAdapter, View, Int) -> Unit)? = null

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun setList(list: Collection<PhotoBean>) {
        /**
         * Refilling data from itself would clear it first and leave it empty, so passing the same
         * list only triggers a redraw.
         */
        if (list !== data) {
            data.clear()
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (adapter: AddPhotoAdapter, view: View, position: Int) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int) = data[position].itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // dp2px turns 80dp and 4dp into pixels for the screen's density.
        val size = DensityUtil.dp2px(80f)
        val image = ImageView(parent.context)
        image.layoutParams = RecyclerView.LayoutParams(size, size).apply { DensityUtil.dp2px(4f).let { setMargins(it, it, it, it) } }
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        val holder = Holder(image)
        // The position is read at tap time because the holder may since have been rebound to
        // another row; it is -1 when the holder has no adapter position.
        image.setOnClickListener { listener?.invoke(this, it, holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        if (bean.itemType == 0) {
            holder.image.setImageResource(android.R.drawable.ic_input_add)
        } else {
            // A video shows its cover, or a frame Glide takes from the file.
            ImageEngine.loadPhoto(bean.cover ?: bean.url, holder.image)
        }
    }
}
