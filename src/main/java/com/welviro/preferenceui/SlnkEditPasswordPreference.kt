/*
 * Turns the text preference into a password field. The summary is masked so the stored value never
 * shows in the list. A bind listener styles the edit box as hidden input each time the dialog
 * binds it. When isSelectAll is set and the box sits in a LinearLayout, the listener also turns
 * that layout into a horizontal row. It then appends an eye button that switches the input type
 * between hidden and visible password and swaps the icon to match.
 */
package com.welviro.preferenceui

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.preference.Preference
import settings.PasswordIconIds

open class SlnkEditPasswordPreference(context: Context, attrs: AttributeSet) :
    SlnkEditTextPreference(context, attrs) {
    init {
        // The summary is either empty or a fixed four stars, so neither the content nor the length
        // of the password can be read from the list.
        setSummaryProvider ( Preference.SummaryProvider<Preference> { _ ->
            maskedSummary(this)

        })
        addBindListener(object : SlnkEditTextPreference.BindEditTextListener {
            // Every step goes through safe calls, so a null EditText leaves the hidden-text
            // settings unapplied.
            override fun bindEditText(text: EditText?) {
                // Allow dealing with password text as hidden text
                text?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Allow dealing with overflow with end ellipsis
                text?.ellipsize = TextUtils.TruncateAt.END
                // Set type (non-bold text)
                text?.typeface = Typeface.DEFAULT
                // Move cursor to end of text
                text?.extendSelection(text.text.length)
                if (isSelectAll) {
                    val container = text?.parent as ViewGroup
                    // Any other container type is left untouched and gets no toggle button.
                    if (container is LinearLayout) {
                        container.orientation = LinearLayout.HORIZONTAL
                        container.setPadding(42, 0, 16, 0)
                        // Set the weight of the EditText
                        val textParams = LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f
                        )
                        text.layoutParams = textParams

                        // Create view, add layout parameters, set the resource
                        val showPwdBtn = ImageView(context)
                        val btnParams = LinearLayout.LayoutParams(0, 122, 0.1f)
                        btnParams.gravity = Gravity.CENTER_VERTICAL
                        showPwdBtn.layoutParams = btnParams
                        // hiddenResId marks hidden text, visibleResId visible text.
                        showPwdBtn.setImageResource(PasswordIconIds.hiddenResId)
                        showPwdBtn.setPadding(16, 16, 16, 16)

                        // Click listener for the button
                        showPwdBtn.setOnClickListener {
                            // The check is exact equality with the combined flags, so an input
                            // type carrying any extra flag falls to the else branch and is forced
                            // back to hidden.
                            if (text.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                                text.inputType =
                                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                showPwdBtn.setImageResource(PasswordIconIds.visibleResId)
                            } else {
                                text.inputType =
                                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                showPwdBtn.setImageResource(PasswordIconIds.hiddenResId)
                            }
                        }
                        container.addView(showPwdBtn)
                    }
                }
            }
        })
    }

    /**
     * Empty and null text both give an empty summary; any other text, even one character, gives
     * "****".
     */
    private fun maskedSummary(preference: SlnkEditPasswordPreference): CharSequence {
        return if (TextUtils.isEmpty(preference.getText())) "" else "****"
    }
}
