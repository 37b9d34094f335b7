package app.editortimeline

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** Shows the picture of an image element inside its cell. */
class ElementPreviewView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
