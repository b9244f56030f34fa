/*
 * Shows a list of UserDetect matches as selectable rows, each with a name and an optional spec
 * line, and tracks one selected row. updateList replaces the whole list and redraws every row. A
 * tap reports the row's position to selectListener, stores it in selectedPosition and redraws
 * every row, so only the tapped row gets the checked box and the selected background. Text size
 * depends on how many rows there are: fewer rows get larger text, and tablets add 4sp to both
 * lines.
 */
package app.calvalix.timebooklogin.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.calvalix.timebooklogin.ApplicationMain
import app.calvalix.timebooklogin.R
import app.calvalix.timebooklogin.core.camera.visionlabs.UserDetect

class SearchAdapter : RecyclerView.Adapter<SearchAdapter.PersonViewHolder>() {

    /**
     * Called with the tapped row's adapter position, before selectedPosition is updated, so it
     * still sees the previous selection if it reads that field.
     */
    var selectListener: ((Int) -> Unit)? = null
    /**
     * Starts at -1, so no row is checked or highlighted until one is tapped.
     */
    var selectedPosition = -1

    private val images: MutableList<UserDetect> = ArrayList()

    /**
     * Copies the given items into the adapter's own list and redraws all rows without diffing.
     */
    fun updateList(imgs: List<UserDetect>) {
        images.clear()
        images.addAll(imgs)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_person_global, parent, false)
        return PersonViewHolder(view)
    }

    override fun onBindViewHolder(holder: PersonViewHolder, position: Int) {
        // The total item count is passed so every row scales its text by list length.
        holder.bind(images[position], images.size)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    inner class PersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Redrawing the whole list clears the checkbox and background of the previously
            // selected row along with setting the new one.
            itemView.setOnClickListener {
                selectListener?.invoke(adapterPosition)
                this@SearchAdapter.selectedPosition = adapterPosition
                this@SearchAdapter.notifyDataSetChanged()
            }
        }

        val isTablet: Boolean
            get() = ApplicationMain.applicationContext()!!.resources.configuration.smallestScreenWidthDp >= 600

        fun bind(media: UserDetect, size: Int) {
            itemView.findViewById<TextView>(R.id.name).text = media.user.hiddenName
            val helpText = media.user.spec
            itemView.findViewById<TextView>(R.id.organization).text = helpText

            val orgView = itemView.findViewById<TextView>(R.id.organization)
            // The spec line is hidden entirely when it is null or empty, so the name sits alone in
            // the row.
            if (helpText.isNullOrEmpty()) {
                orgView.visibility = View.GONE
            } else {
                orgView.visibility = View.VISIBLE
            }

            var bigSize = 16.0f
            var smallSize = 14.0f

            // Lists of 1 to 5 items map to 24 down to 16sp for the name and 22 down to 14sp for
            // the spec line. Empty or longer lists keep 16 and 14sp. For example, 3 items give 20
            // and 18sp, or 24 and 22sp on a tablet.
            when (size) {
                1 -> bigSize = 24.0f
                2 -> bigSize = 22.0f
                3 -> bigSize = 20.0f
                4 -> bigSize = 18.0f
                5 -> bigSize = 16.0f
            }

            when (size) {
                1 -> smallSize = 22.0f
                2 -> smallSize = 20.0f
                3 -> smallSize = 18.0f
                4 -> smallSize = 16.0f
                5 -> smallSize = 14.0f
            }

            if (isTablet) {
                bigSize += 4
                smallSize += 4
            }

            itemView.findViewById<TextView>(R.id.name).setTextSize(TypedValue.COMPLEX_UNIT_SP, bigSize)
            itemView.findViewById<TextView>(R.id.organization).setTextSize(TypedValue.COMPLEX_UNIT_SP, smallSize)

            // The checkbox and the background both follow the same selectedPosition ==
            // adapterPosition test, so they change together.
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = selectedPosition == adapterPosition

            itemView.findViewById<LinearLayout>(R.id.mainView).background =
                    if (selectedPosition == adapterPosition)
                        ContextCompat.getDrawable(itemView.context, R.drawable.search_bg_selected)
                    else
                        ContextCompat.getDrawable(itemView.context, R.drawable.gsearch_bg)
        }
    }
}
