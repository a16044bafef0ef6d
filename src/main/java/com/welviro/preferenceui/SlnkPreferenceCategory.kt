/*
 * Supplies a preference category that can be built from code with a key and title, or inflated
 * from XML. The XML path reads two content-description resource ids and two state flags through
 * AttributeReader, then applies those flags through PreferenceUtils. On each bind the row is
 * tagged with its title and loses ellipsis. It also gets the stored descriptions, allows a divider
 * only above it, and has its title recoloured.
 */
package com.welviro.preferenceui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import settings.AttributeIds
import settings.AttributeReader
import settings.CategoryTitleColorId
import settings.ViewIds

class SlnkPreferenceCategory : PreferenceCategory {
    /**
     * Zero is the default passed to the reader and stands for no description resource.
     */
    private var titleDescriptionResId = 0
    private var summaryDescriptionResId = 0

    /**
     * This path skips readAttributes, so both description ids stay 0 and no default or disable
     * state is applied.
     */
    constructor(context: Context, key: String, title: String) : super(context) {
        setIconSpaceReserved(false)
        setKey(key)
        setTitle(title)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setIconSpaceReserved(false)
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet) {
        val attributes = AttributeReader(context, attrs)
        titleDescriptionResId = attributes.getResourceIdAttr(
            AttributeIds.descriptionAttrs, AttributeIds.titleDescriptionIndex, 0
        )
        summaryDescriptionResId = attributes.getResourceIdAttr(
            AttributeIds.descriptionAttrs, AttributeIds.summaryDescriptionIndex, 0
        )

        // Apply the default settings and disabling behavior
        val enabled = attributes.getBooleanAttr(
            AttributeIds.stateAttrs, AttributeIds.stateApplyDefault, false
        )
        // Default state is applied first; the disable flag is handled afterwards and can override
        // it.
        PreferenceUtils.applyDefaultState(this, enabled)
        val disabled = attributes.getBooleanAttr(
            AttributeIds.stateAttrs, AttributeIds.stateDisable, false
        )
        PreferenceUtils.disableIfUnavailable(this, disabled)
    }


    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The title is stored under ViewIds.preferenceTag so the row can be found by its title
        // later.
        holder.itemView.setTag(ViewIds.preferenceTag, title)
        PreferenceUtils.disableEllipsis(holder.itemView)
        // Arguments go summary first, then title, matching the order of the helper's parameters.
        PreferenceUtils.setContentDescriptions(summaryDescriptionResId, titleDescriptionResId, holder.itemView)

        holder.setDividerAllowedAbove(true)
        holder.setDividerAllowedBelow(false)
        // The bound layout must contain android.R.id.title, since the non-null assertion below
        // throws otherwise.
        val title = holder.findViewById(android.R.id.title) as TextView?
        title!!.setTextColor(context.getColor(CategoryTitleColorId.resId))
    }
}
