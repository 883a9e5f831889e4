/*
 * Binds a full baby row with birth date, gender and delete. The birth picker works as in the
 * age-only row: epoch seconds, where 0 means unset, read at UTC and limited to 16 years. The
 * gender sheet and the picker both change the Baby in place and then redraw through onUpdateData,
 * which also runs at the end of each bind. The delete button removes the row from the parent
 * adapter and is shown only while more than one baby is listed.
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

class EditBabyHolder(view: View) : BaseMamaViewHolder<Baby>(view) {

    val binding = ItemEditBabyBinding.bind(view)

    override fun onBindData(baby: Baby) {

        binding.childbirthLayout.setOnClickListener { view ->
            val birthTime = if (baby.birth == 0L) {
                null
            } else {
                // Seconds are multiplied by 1000 to give milliseconds, so 86400 becomes 86,400,000
                // ms.
                LocalDateTime.ofInstant(Instant.ofEpochMilli(baby.birth * 1000), ZoneOffset.UTC)
            }
            val now = LocalDateTime.now()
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
                // Dividing by 1000 turns the picked instant back into whole seconds, the unit that
                // onUpdateData expects.
                it.toInstant(ZoneOffset.UTC)?.toEpochMilli()?.let { millis ->
                    baby.birth = millis / 1000
                }
                onUpdateData(baby)
            }
        }

        binding.childGenderLayout.setOnClickListener {
            Mama.showGenderSheet(context) {
                // This writes into `data` from the base holder, not into the `baby` parameter that
                // the birth listener changes.
                data.gender = it
                onUpdateData(data)
            }
        }

        // Visibility is worked out only at bind time. With 2 items the button shows, and with 1 it
        // stays hidden, so the last baby cannot be deleted from here.
        binding.delete.visibility = if (parentAdapter.items.size > 1) View.VISIBLE else View.GONE
        binding.delete.setOnClickListener {
            parentAdapter.removeItem(data)
            // When a removal leaves one item, a full refresh rebinds that row, so the check above
            // hides its delete button. Without the refresh, the stale button would stay visible.
            if (parentAdapter.items.size == 1) {
                parentAdapter.notifyDataSetChanged()
            }
        }
        onUpdateData(baby)
    }

    override fun onUpdateData(data: Baby): Boolean {

        if (data.birth != 0L) {
            val birthTime =
                LocalDateTime.ofInstant(Instant.ofEpochMilli(data.birth * 1000), ZoneOffset.UTC)
            binding.childbirth.text = "${Mama.formatDate(birthTime)}（${Mama.getBabyAge(birthTime)}）"
            binding.childbirth.setTextColor(ContextCompat.getColor(context, R.color.CT_2))
        } else {
            // An unset birth restores the placeholder text, so reused rows show no stale date.
            binding.childbirth.text = "宝宝生日"
            binding.childbirth.setTextColor(ContextCompat.getColor(context, R.color.CT_5))
        }

        with(binding.childGender) {
            // CT_2 is set first on every call, and only the placeholder branch switches to CT_5. A
            // reused row therefore never keeps the grey placeholder color once a gender is chosen.
            setTextColor(ContextCompat.getColor(this@EditBabyHolder.context, R.color.CT_2))
            // Gender 1 and 2 get labels and icons. Any other value shows the placeholder in CT_5
            // and clears the icon.
            when (data.gender) {
                1 -> {
                    text = "团仔"
                    binding.genderIcon.setImageResource(R.drawable.ic_gender_boy)
                }
                2 -> {
                    text = "团妞"
                    binding.genderIcon.setImageResource(R.drawable.ic_gender_girl)
                }
                else -> {
                    text = "宝宝性别"
                    binding.childGender.setTextColor(ContextCompat.getColor(this@EditBabyHolder.context, R.color.CT_5))
                    binding.genderIcon.setImageDrawable(null)
                }
            }
        }
        // The method returns true whatever gender or birth value it draws.
        return true
    }
}
