package app.editortimeline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.widget.DragView
import app.widget.RulerView

/** A gap of a row, a trim handle when it flanks the selected element. */
class DragViewHolder(val dragView: DragView) : RecyclerView.ViewHolder(dragView)

/** The blank start or end of a row. */
class PaddingViewHolder(rulerView: RulerView) : RecyclerView.ViewHolder(rulerView)

/** One second of the time ruler. */
class TimeLabelViewHolder(val view: View) : RecyclerView.ViewHolder(view)

/** The blank start or end of the time ruler. */
class RulerViewHolder(val rulerView: RulerView) : RecyclerView.ViewHolder(rulerView)
