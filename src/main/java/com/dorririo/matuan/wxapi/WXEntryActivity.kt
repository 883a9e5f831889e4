package com.dorririo.matuan.wxapi

import cn.melbezo.frodo.social.WeChatActivity

/**
 * The page WeChat opens with its replies: WeChat looks it up by this name under the app's package.
 */
class WXEntryActivity : WeChatActivity()
