/*
 * Abstract RecyclerView adapter base, generic over its holder type and an Identifiable item type.
 */
package app.sections

import androidx.recyclerview.widget.RecyclerView

abstract class BaseItemAdapter<ViewHolder: RecyclerView.ViewHolder, ListItem : Identifiable> : RecyclerView.Adapter<ViewHolder>()
