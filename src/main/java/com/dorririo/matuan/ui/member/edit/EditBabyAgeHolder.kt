/*
 * Binds a baby row that edits only the birth date. The header and gender parts are hidden. Tapping
 * the birth row opens a date picker limited to the last 16 years. The chosen date is stored back
 * into the Baby as epoch seconds and redrawn through onUpdateData. The row's placeholder text and
 * colors are captured when the holder is built, so a baby with no birth date can fall back to
 * them.
 */
package com.dorririo.matuan.ui.member.edit

import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import androidx.core.content.ContextCompat
import unnamed.DatePickerHelper
import com.dorririo.matuan.databinding.ItemEditBabyBinding

class EditBabyAgeHolder(view: View) : BaseMamaViewHolder<Baby>(view) {

    val binding = ItemEditBabyBinding.bind(view)
    /**
     * These are read once, from the freshly inflated layout before any bind changes them, so a
     * recycled row can still restore the layout's own placeholder.
     */
    private val defaultBirthText = binding.childbirth.text
    private val defaultBirthColors = binding.childbirth.textColors

    override fun onBindData(baby: Baby) {

        binding.layoutHeader.visibility = View.GONE
        binding.childGenderLayout.visibility = View.GONE

        binding.childbirthLayout.setOnClickListener { view ->
            val birthTime = if (baby.birth == 0L) {
                null
            } else {
                LocalDateTime.ofInstant(Instant.ofEpochMilli(baby.birth * 1000), ZoneOffset.UTC)
            }
            val now = LocalDateTime.now()
            // With a known birth the picker opens on that date. Otherwise it opens with only the
            // bounds: 16 years back through today.
            val builder = when {
                birthTime != null -> {
                    DatePickerHelper.builder().apply {
                        setMinDate(now.minusYears(16))
                        setMaxDate(now)
                        setSelectedDate(birthTime)
                    }
                }
                else -> DatePickerHelper.builder().apply {
                    setMinDate(now.minusYears(16))
                    setMaxDate(now)
                }
            }
            DatePickerHelper.show(view, "选择宝宝出生日期", "", builder) {
                binding.childbirth.text = "${Mama.formatDate(it)}（${Mama.getBabyAge(it)}）"
                binding.childbirth.setTextColor(ContextCompat.getColor(context, R.color.CT_2))
                // The picked date is converted back at UTC, and integer division drops the
                // milliseconds, so 86,400,500 ms is stored as 86400.
                it.toInstant(ZoneOffset.UTC)?.toEpochMilli()?.let { millis ->
                    baby.birth = millis / 1000
                }
                onUpdateData(baby)
            }
        }
        // The row is drawn on every bind, so a recycled row never keeps the previous baby's date.
        onUpdateData(baby)
    }

    override fun onUpdateData(data: Baby): Boolean {
        // Zero restores the row's original text and color.
        if (data.birth != 0L) {
            val birthTime =
                LocalDateTime.ofInstant(Instant.ofEpochMilli(data.birth * 1000), ZoneOffset.UTC)
            binding.childbirth.text = "${Mama.formatDate(birthTime)}（${Mama.getBabyAge(birthTime)}）"
            binding.childbirth.setTextColor(ContextCompat.getColor(context, R.color.CT_2))
        } else {
            binding.childbirth.text = defaultBirthText
            binding.childbirth.setTextColor(defaultBirthColors)
        }

        // The method returns true on both branches.
        return true
    }
}
