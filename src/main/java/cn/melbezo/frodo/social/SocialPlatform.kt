package cn.melbezo.frodo.social

/**
 * 第三方登录平台类型
 */

enum class SocialPlatform {
    /**
     * This enum mixes sharing targets with login methods; WeChatActivity and WeChatRegister both
     * look up WeChat.
     */
    WeChat,       // 微信
    WeChatFeed,   // 微信朋友圈
    QQ,           // QQ
    QZone,        // QQ空间
    WeiBo,        // 微博
    Twitter,      // 推特
    Facebook,     // Facebook
    FacebookStory,// Facebook Story
    Google,       // Google
    Line,         // Line
    InsLink,
    InsMedia,     // Instagram
    InsStory,     // Instagram Story
    WhatsApp,     // WhatsApp
    Messenger,    // Messenger
    SMS,            //短信
    PhoneNum,       //手机号
    OneKey,         //一键登录
    Password,       //密码登录
    Default,
}
