package com.dorririo.matuan.ui.auth.region

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.ActivityRegionSelectorBinding
import unnamed.BaseMamaActivity
import unnamed.Region

/**
 * Region-code picker of the sign-in sheet (LoginFragment, request 704): a search box over
 * RegionSearchFragment, which finishes this screen with the extra "RegionCode".
 */
class RegionSelectorActivity : BaseMamaActivity() {

    private lateinit var binding: ActivityRegionSelectorBinding
    private var fragment: RegionSearchFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.no_anim)
        super.onCreate(savedInstanceState)
        binding = ActivityRegionSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val search = (supportFragmentManager.findFragmentByTag(TAG) as? RegionSearchFragment)
            ?: RegionSearchFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.container, it, TAG).commitNow()
            }
        fragment = search

        binding.back.setOnClickListener { finish() }
        binding.search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString()?.trim().orEmpty()
                // An empty query shows the whole list again.
                if (query.isEmpty()) search.showRegions(regions()) else search.filterRegions(query)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The fragment's list exists once its view is created, which the activity's start brings.
        if (fragment?.regions == null) fragment?.showRegions(regions())
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.slide_bottom_out)
    }

    companion object {
        private const val TAG = "RegionSearch"

        /** Display name "<name> +<code>" (the fragment takes the code after the first space) and pinyin. */
        private val REGIONS = arrayOf(
            "中国大陆 +86" to "zhongguodalu",
            "中国香港 +852" to "zhongguoxianggang",
            "中国澳门 +853" to "zhongguoaomen",
            "中国台湾 +886" to "zhongguotaiwan",
            "美国 +1" to "meiguo",
            "加拿大 +1" to "jianada",
            "英国 +44" to "yingguo",
            "日本 +81" to "riben",
            "韩国 +82" to "hanguo",
            "新加坡 +65" to "xinjiapo",
            "马来西亚 +60" to "malaixiya",
            "澳大利亚 +61" to "aodaliya",
            "新西兰 +64" to "xinxilan",
            "德国 +49" to "deguo",
            "法国 +33" to "faguo"
        )

        fun regions(): List<Region> = REGIONS.mapIndexed { i, (name, pinyin) ->
            Region().apply {
                regionId = i.toLong()
                this.name = name
                this.pinyin = pinyin
            }
        }
    }
}
