/*
 * Shows a topic's details by hosting a TopicDetailFragment in the content view, with the topic
 * read lazily from the intent extras. When created, it shows a fragment that already has the tag,
 * for example one restored after recreation, and otherwise adds a new one.
 */
package com.dorririo.matuan.ui.topic

import android.os.Bundle
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Topic
import unnamed.BaseMamaActivity
import com.gyf.immersionbar.ImmersionBar

class TopicDetailActivity : BaseMamaActivity() {

    /**
     * Null if the extras are missing or __intent_data is not a Topic; in that case no new fragment
     * is added.
     */
    val topic: Topic? by lazy {
        intent?.extras?.get("__intent_data") as? Topic
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_detail)
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            init()
        }
        supportFragmentManager.findFragmentByTag("TopicDetailFragment")?.let {
            supportFragmentManager.beginTransaction().apply {
                show(it)
            }.commit()
        } ?: topic?.let {
            supportFragmentManager.beginTransaction().apply {
                add(android.R.id.content, TopicDetailFragment.newInstance(it), "TopicDetailFragment")
            }.commit()
        }
    }

    override fun getPageName(): String = "tuandetail"

}
