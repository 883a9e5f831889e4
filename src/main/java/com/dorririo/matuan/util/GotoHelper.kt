/*
 * Routes the app's taps to its detail, browser and publishing screens through top-level functions.
 * launchClickActivity maps a type string to a topic, post or link page. The label, position and
 * member launchers can decline to navigate, and shake the window or show a toast instead. The
 * publish entry points pass through gates in a fixed order: an optional face check after a gender
 * dialog, then login, then profile completion. Only after those do the private starters ask
 * PermissionHelper, load the saved draft, possibly ask for a topic and open PublishActivity. The
 * only state held here is the shared draft repository; login and member status are read fresh from
 * AuthManager and AccountHolder at each gate.
 */
package com.dorririo.matuan.util

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.MamaGeoResult
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.label.LabelPostActivity
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.position.PositionPostActivity
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.publish.PublishActivity
import com.dorririo.matuan.ui.publish.TopicSelectDialog
import com.dorririo.matuan.ui.publish.draft.database.DraftRepository
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import com.dorririo.matuan.ui.verify.FaceVerifyActivity
import com.dorririo.matuan.ui.webview.BrowserActivity
import unnamed.LoginAction as ActivityResultRequest
import unnamed.AnalyticUtils
import unnamed.GenderVerifyHelper
import unnamed.LocationSelectListener
import unnamed.Logger
import unnamed.AccountHolder
import unnamed.PageTracker
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.ToastUtils
import unnamed.XlogHelper

/**
 * One repository serves the whole file, and both private publish starters call loadDraftBox on
 * this same instance.
 */
private val draftRepository = DraftRepository()

/**
 * Opens the page for a clicked item. Types "topic" and "post" treat res as a numeric id, "link"
 * treats res as a URL, and any other type does nothing. from is attached as the page source for
 * topic and post only, not for links.
 */
fun launchClickActivity(context: Context, type: String, res: String, from: String) {
    // Read once and reused by all three branches to choose the startActivity overload.
    val version = Build.VERSION.SDK_INT
    when (type) {
        "topic" -> {
            val intent = Intent(context, TopicDetailActivity::class.java)
            // res.toLong() throws NumberFormatException for text such as "abc", so for "topic" and
            // "post" the caller must pass digits; "123" opens Topic(123).
            intent.putExtra("__intent_data", Topic(res.toLong()))
            AnalyticUtils.addPageSource(intent, null, from)
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
            // that is not an Activity, such as the application context. The flag is added only
            // when no Activity can be found behind the context.
            if (Mama.AppHost.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // startActivity(Intent, Bundle) exists from API 16 (JELLY_BEAN) on. With a null
            // options bundle it behaves like the one-argument form, which older devices use.
            if (version >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
        }
        "post" -> {
            val intent = Intent(context, DetailActivity::class.java)
            // Same id rule as the topic branch: the post is built from the numeric id alone and
            // handed over under "__intent_data".
            intent.putExtra("__intent_data", Post(res.toLong()))
            AnalyticUtils.addPageSource(intent, null, from)
            if (Mama.AppHost.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (version >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
        }
        "link" -> {
            val intent = Intent(context, BrowserActivity::class.java)
            // The link is passed on unparsed, so any string reaches BrowserActivity; no page
            // source is attached in this branch.
            intent.putExtra("url", res)
            intent.putExtra("Title", "")
            if (Mama.AppHost.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (version >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
        }
    }
}

/**
 * Opens the posts page for a label unless the caller says it is already on that label's page. from
 * defaults to "other" as the page source; sourcePage is compared against "labeldetail" followed by
 * the label id.
 */
fun launchLabelActivity(context: Context, label: Label, from: String? = "other", sourcePage: String? = null) {
    // Example: label id 42 and sourcePage "labeldetail42" match, so the window shakes instead of a
    // second copy of the same page being stacked.
    if ("labeldetail${label.id}" == sourcePage) {
        // The cast requires the context to be a FragmentActivity in this branch; any other context
        // throws ClassCastException. The amplitude is 6 dp converted to pixels with the system
        // display metrics and truncated: at density 2.75 that is 16.5, giving 16 px, over 200 ms.
        // shakeView only builds the animator, so start() is needed here.
        shakeView(
            (context as FragmentActivity).window.decorView,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt(),
            200
        ).start()
    } else {
        val intent = Intent(context, LabelPostActivity::class.java)
        // The whole Label object is passed, so the target page receives every field the caller
        // already holds.
        intent.putExtra("__intent_data", label)
        AnalyticUtils.addPageSource(intent, null, from)
        if (Mama.AppHost.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }
}

/**
 * Opens a member's profile page unless from is 1. In that case only the R.string.toast_anonymous
 * toast is shown and nothing is launched.
 */
fun launchMemberActivity(context: Context, member: Member, from: Int, fromPage: String?) {
    if (from == 1) {
        ToastUtils.show(context.getString(R.string.toast_anonymous))
    } else {
        val intent = Intent(context, MemberActivity::class.java)
        intent.putExtra("__intent_data", member)
        // A null fromPage leaves the intent without any page source rather than attaching a
        // default.
        if (fromPage != null) {
            AnalyticUtils.addPageSource(intent, null, fromPage)
        }
        if (Mama.AppHost.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }
}

/**
 * Same pattern as launchLabelActivity, keyed on the city. A sourcePage of "citydetail" plus the
 * position's cityCode means the caller is already on that page, so the window shakes instead.
 */
fun launchPositionActivity(context: Context, position: MamaGeoResult, from: String? = "other", sourcePage: String? = null) {
    // Example: cityCode 310100 with sourcePage "citydetail310100" shakes. Any other sourcePage,
    // including null, opens PositionPostActivity.
    if ("citydetail${position.cityCode}" == sourcePage) {
        shakeView(
            (context as FragmentActivity).window.decorView,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt(),
            200
        ).start()
    } else {
        val intent = Intent(context, PositionPostActivity::class.java)
        intent.putExtra("__intent_data", position)
        AnalyticUtils.addPageSource(intent, null, from)
        if (Mama.AppHost.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }
}

/**
 * 登录并完善资料后前往发帖页
 */
fun launchPublishActivityInBible(context: Activity, topic: Topic? = null) {
    // Gates publishing behind login and profile completion, then calls startPublishPage with
    // status 1 and the topic unchanged. This path applies no topic-type filter and no face check.
    // The page name is read before any login page is launched, so it names the page the flow began
    // on.
    val sourcePage = PageTracker.getPageInfo(context).page.toString()
    try {
        // There are three outcomes. A logged-in user with isreg 1 goes straight on, and any other
        // logged-in user goes through ProfileActivityNew. A user who is not logged in goes through
        // LoginActivity first, whose block repeats the same profile check.
        if (AuthManager.isLoggedIn()) {
            // A missing member counts as not registered, because null?.isreg == 1 is false.
            if (AccountHolder.getMember()?.isreg == 1) {
                startPublishPage(context, topic, 1)
            } else {
                try {
                    if (AccountHolder.getMember()?.isreg == 1) {
                        startPublishPage(context, topic, 1)
                    } else {
                        // The profile page is launched through ActivityResultRequest, which takes
                        // a FragmentActivity. When the host found for the context is not one,
                        // nothing is launched and no message is shown.
                        val profileHost = Mama.AppHost.getActivityFromContext(context)
                        if (profileHost is FragmentActivity) {
                            // The block the request is built with re-enters the flow by calling
                            // startPublishPage; launch itself receives an empty block.
                            ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                startPublishPage(context, topic, 1)
                            }.launch { }
                        }
                    }
                } catch (e: Throwable) {
                    // Errors are printed and logged under a tag naming the gate that failed, so
                    // the profile step and the login step can be told apart in logs.
                    e.printStackTrace()
                    XlogHelper.logError("tryActionWithProfileMember", e)
                }
            }
        } else {
            val loginHost = Mama.AppHost.getActivityFromContext(context)
            if (loginHost is FragmentActivity) {
                // The "source" extra marks this login as started for publishing; the originating
                // page is attached as the page source just below.
                val intent = Intent(context, LoginActivity::class.java)
                    .putExtra("from", "")
                    .putExtra("source", "publish")
                if (sourcePage != null) {
                    AnalyticUtils.addPageSource(intent, null, sourcePage)
                }
                ActivityResultRequest(loginHost, intent) {
                    // Member status is read again inside the block rather than reused from before
                    // the login page. A member who is registered by then skips the profile page.
                    if (AccountHolder.getMember()?.isreg == 1) {
                        startPublishPage(context, topic, 1)
                    } else {
                        try {
                            if (AccountHolder.getMember()?.isreg == 1) {
                                startPublishPage(context, topic, 1)
                            } else {
                                val profileHost = Mama.AppHost.getActivityFromContext(context)
                                if (profileHost is FragmentActivity) {
                                    ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                        startPublishPage(context, topic, 1)
                                    }.launch { }
                                }
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            XlogHelper.logError("tryActionWithProfileMember", e)
                        }
                    }
                }.launch { }
            }
        }
    } catch (e: Throwable) {
        // Outer catch for anything thrown while choosing or launching a gate; nothing is retried.
        e.printStackTrace()
        XlogHelper.logError("tryActionWithLogin", e)
    }
}

/**
 * Entry point with no preselected topic. The named argument topic = null selects the Topic?
 * overload, since a bare null would match both the Label? and Topic? overloads.
 */
fun launchPublish(context: Activity) {
    launchPublishActivityWithSelect(context, topic = null)
}

/**
 * 前往发帖
 */
fun launchPublishActivityWithSelect(context: Activity, label: Label?) {
    /*如果是创建帖子，需要验证其人脸*/
    try {
        // Starts publishing with an optional preset label, after checking the face_verify_mode
        // setting. This path always passes a null topic, so the topic dialog appears unless the
        // saved draft already holds a type-2 topic.
        Logger.d(
            "faceVerifyResult",
            if (MamaConfig.config != null) {
                // opt returns whatever the config holds under the key; anything that is not an
                // Int, such as the string "1", becomes null.
                val value = MamaConfig.config!!.opt("face_verify_mode")
                if (value == null || value !is Int) null else value
            } else {
                null
            }
        )
        // Only an Int 1 turns on face verification. A missing config, a missing key, 0 or a
        // non-Int value all take the direct path below.
        val faceVerifyMode = if (MamaConfig.config != null) {
            val value = MamaConfig.config!!.opt("face_verify_mode")
            if (value == null || value !is Int) null else value
        } else {
            null
        }
        // face_verify_mode 为 1 时先走人脸认证
        if (faceVerifyMode != 1) {
            // When the mode is not 1, this runs the same login and profile gates as
            // launchPublishActivityInBible. It finishes in startPublishPageWithSelect with the
            // label, and no status extra is sent.
            val sourcePage = PageTracker.getPageInfo(context).page.toString()
            try {
                if (AuthManager.isLoggedIn()) {
                    if (AccountHolder.getMember()?.isreg == 1) {
                        startPublishPageWithSelect(context, null, label)
                    } else {
                        try {
                            if (AccountHolder.getMember()?.isreg == 1) {
                                startPublishPageWithSelect(context, null, label)
                            } else {
                                val profileHost = Mama.AppHost.getActivityFromContext(context)
                                if (profileHost is FragmentActivity) {
                                    ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                        startPublishPageWithSelect(context, null, label)
                                    }.launch { }
                                }
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            XlogHelper.logError("tryActionWithProfileMember", e)
                        }
                    }
                } else {
                    val loginHost = Mama.AppHost.getActivityFromContext(context)
                    if (loginHost is FragmentActivity) {
                        val intent = Intent(context, LoginActivity::class.java)
                            .putExtra("from", "")
                            .putExtra("source", "publish")
                        if (sourcePage != null) {
                            AnalyticUtils.addPageSource(intent, null, sourcePage)
                        }
                        ActivityResultRequest(loginHost, intent) {
                            if (AccountHolder.getMember()?.isreg == 1) {
                                startPublishPageWithSelect(context, null, label)
                            } else {
                                try {
                                    if (AccountHolder.getMember()?.isreg == 1) {
                                        startPublishPageWithSelect(context, null, label)
                                    } else {
                                        val profileHost = Mama.AppHost.getActivityFromContext(context)
                                        if (profileHost is FragmentActivity) {
                                            ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                                startPublishPageWithSelect(context, null, label)
                                            }.launch { }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    XlogHelper.logError("tryActionWithProfileMember", e)
                                }
                            }
                        }.launch { }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                XlogHelper.logError("tryActionWithLogin", e)
            }
        } else {
            // When the mode is 1, face verification comes before login. If no Activity stands
            // behind the context, nothing happens at all.
            val activity = Mama.AppHost.getActivityFromContext(context)
            if (activity != null) {
                // The gender dialog comes first. Its block launches FaceVerifyActivity only for a
                // FragmentActivity host, and the block attached to that request carries the whole
                // login-and-profile flow.
                GenderVerifyHelper.showGenderDialog(activity) {
                    if (activity is FragmentActivity) {
                        ActivityResultRequest(activity, Intent(context, FaceVerifyActivity::class.java)) {
                            // The page name is read inside the block rather than before the
                            // dialog, so it reflects whatever page is current when the block runs.
                            val sourcePage = PageTracker.getPageInfo(context).page.toString()
                            try {
                                if (AuthManager.isLoggedIn()) {
                                    if (AccountHolder.getMember()?.isreg == 1) {
                                        startPublishPageWithSelect(context, null, label)
                                    } else {
                                        try {
                                            if (AccountHolder.getMember()?.isreg == 1) {
                                                startPublishPageWithSelect(context, null, label)
                                            } else {
                                                val profileHost = Mama.AppHost.getActivityFromContext(context)
                                                if (profileHost is FragmentActivity) {
                                                    ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                                        startPublishPageWithSelect(context, null, label)
                                                    }.launch { }
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                            XlogHelper.logError("tryActionWithProfileMember", e)
                                        }
                                    }
                                } else {
                                    val loginHost = Mama.AppHost.getActivityFromContext(context)
                                    if (loginHost is FragmentActivity) {
                                        val intent = Intent(context, LoginActivity::class.java)
                                            .putExtra("from", "")
                                            .putExtra("source", "publish")
                                        if (sourcePage != null) {
                                            AnalyticUtils.addPageSource(intent, null, sourcePage)
                                        }
                                        ActivityResultRequest(loginHost, intent) {
                                            if (AccountHolder.getMember()?.isreg == 1) {
                                                startPublishPageWithSelect(context, null, label)
                                            } else {
                                                try {
                                                    if (AccountHolder.getMember()?.isreg == 1) {
                                                        startPublishPageWithSelect(context, null, label)
                                                    } else {
                                                        val profileHost = Mama.AppHost.getActivityFromContext(context)
                                                        if (profileHost is FragmentActivity) {
                                                            ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                                                startPublishPageWithSelect(context, null, label)
                                                            }.launch { }
                                                        }
                                                    }
                                                } catch (e: Throwable) {
                                                    e.printStackTrace()
                                                    XlogHelper.logError("tryActionWithProfileMember", e)
                                                }
                                            }
                                        }.launch { }
                                    }
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                XlogHelper.logError("tryActionWithLogin", e)
                            }
                        }.launch { }
                    }
                }
            }
        }
    } catch (e: Throwable) {
        // Catches failures from reading the config and from starting the gender and face steps,
        // logging them under their own tag.
        e.printStackTrace()
        XlogHelper.logError("tryActionWithVerifyFace", e)
    }
}

/**
 * Topic variant of the flow above. The topic reaches startPublishPageWithSelect only when its type
 * is 2; any other topic, or null, is passed on as null so the user picks one in the dialog.
 */
fun launchPublishActivityWithSelect(context: Activity, topic: Topic?) {
    /*如果是创建帖子，需要验证其人脸*/
    try {
        Logger.d(
            "faceVerifyResult",
            if (MamaConfig.config != null) {
                val value = MamaConfig.config!!.opt("face_verify_mode")
                if (value == null || value !is Int) null else value
            } else {
                null
            }
        )
        val faceVerifyMode = if (MamaConfig.config != null) {
            val value = MamaConfig.config!!.opt("face_verify_mode")
            if (value == null || value !is Int) null else value
        } else {
            null
        }
        // face_verify_mode 为 1 时先走人脸认证
        if (faceVerifyMode != 1) {
            // Same gates as in the label variant; only the argument handed to
            // startPublishPageWithSelect differs.
            val sourcePage = PageTracker.getPageInfo(context).page.toString()
            try {
                if (AuthManager.isLoggedIn()) {
                    if (AccountHolder.getMember()?.isreg == 1) {
                        // Example: a type-2 topic opens the publish page with that topic directly.
                        // A type-1 topic becomes null, so the dialog asks for a topic unless the
                        // draft already carries a type-2 topic.
                        startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                    } else {
                        try {
                            if (AccountHolder.getMember()?.isreg == 1) {
                                startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                            } else {
                                val profileHost = Mama.AppHost.getActivityFromContext(context)
                                if (profileHost is FragmentActivity) {
                                    ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                        startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                    }.launch { }
                                }
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            XlogHelper.logError("tryActionWithProfileMember", e)
                        }
                    }
                } else {
                    val loginHost = Mama.AppHost.getActivityFromContext(context)
                    if (loginHost is FragmentActivity) {
                        val intent = Intent(context, LoginActivity::class.java)
                            .putExtra("from", "")
                            .putExtra("source", "publish")
                        if (sourcePage != null) {
                            AnalyticUtils.addPageSource(intent, null, sourcePage)
                        }
                        ActivityResultRequest(loginHost, intent) {
                            if (AccountHolder.getMember()?.isreg == 1) {
                                startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                            } else {
                                try {
                                    if (AccountHolder.getMember()?.isreg == 1) {
                                        startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                    } else {
                                        val profileHost = Mama.AppHost.getActivityFromContext(context)
                                        if (profileHost is FragmentActivity) {
                                            ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                                startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                            }.launch { }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    XlogHelper.logError("tryActionWithProfileMember", e)
                                }
                            }
                        }.launch { }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                XlogHelper.logError("tryActionWithLogin", e)
            }
        } else {
            // Mode 1 again: the gender dialog, then FaceVerifyActivity, then the login and profile
            // gates. Each step is reached only when the host activity is found and is a
            // FragmentActivity.
            val activity = Mama.AppHost.getActivityFromContext(context)
            if (activity != null) {
                GenderVerifyHelper.showGenderDialog(activity) {
                    if (activity is FragmentActivity) {
                        ActivityResultRequest(activity, Intent(context, FaceVerifyActivity::class.java)) {
                            val sourcePage = PageTracker.getPageInfo(context).page.toString()
                            try {
                                if (AuthManager.isLoggedIn()) {
                                    if (AccountHolder.getMember()?.isreg == 1) {
                                        startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                    } else {
                                        try {
                                            if (AccountHolder.getMember()?.isreg == 1) {
                                                startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                            } else {
                                                val profileHost = Mama.AppHost.getActivityFromContext(context)
                                                if (profileHost is FragmentActivity) {
                                                    ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                                        startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                                    }.launch { }
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                            XlogHelper.logError("tryActionWithProfileMember", e)
                                        }
                                    }
                                } else {
                                    val loginHost = Mama.AppHost.getActivityFromContext(context)
                                    if (loginHost is FragmentActivity) {
                                        val intent = Intent(context, LoginActivity::class.java)
                                            .putExtra("from", "")
                                            .putExtra("source", "publish")
                                        if (sourcePage != null) {
                                            AnalyticUtils.addPageSource(intent, null, sourcePage)
                                        }
                                        ActivityResultRequest(loginHost, intent) {
                                            if (AccountHolder.getMember()?.isreg == 1) {
                                                startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                            } else {
                                                try {
                                                    if (AccountHolder.getMember()?.isreg == 1) {
                                                        startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                                    } else {
                                                        val profileHost = Mama.AppHost.getActivityFromContext(context)
                                                        if (profileHost is FragmentActivity) {
                                                            ActivityResultRequest(profileHost, Intent(context, ProfileActivityNew::class.java)) {
                                                                startPublishPageWithSelect(context, if (topic?.type == 2) topic else null)
                                                            }.launch { }
                                                        }
                                                    }
                                                } catch (e: Throwable) {
                                                    e.printStackTrace()
                                                    XlogHelper.logError("tryActionWithProfileMember", e)
                                                }
                                            }
                                        }.launch { }
                                    }
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                XlogHelper.logError("tryActionWithLogin", e)
                            }
                        }.launch { }
                    }
                }
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        XlogHelper.logError("tryActionWithVerifyFace", e)
    }
}

/**
 * Opens PublishActivity with the saved draft, or a fresh one, from inside onGranted. The launch
 * therefore depends on PermissionHelper reporting the permission granted.
 */
private fun startPublishPage(activity: Activity?, topic: Topic?, status: Int) {
    PermissionHelper.request(activity, object : PermissionCallback {
        override fun onGranted() {
            // loadDraftBox hands its result to the block. The box may be null, and the code below
            // handles that case.
            draftRepository.loadDraftBox { draftBox ->
                val post = draftBox?.data?.also {
                    it.draftId = draftBox.id
                } ?: DraftPost()

                // The activity was accepted as nullable and is checked only here, after permission
                // and draft loading.
                if (activity != null) {
                    val intent = Intent(activity, PublishActivity::class.java)
                    intent.putExtra("__intent_extra", post)
                    if (topic != null) {
                        intent.putExtra("__intent_data", topic)
                    }
                    // The only caller passes 1, so the status extra is always set today; any other
                    // value would leave it out.
                    if (status == 1) {
                        intent.putExtra("__intent_status", status)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Android returns no result to onActivityResult for a negative request
                        // code, so -1 makes this behave like a plain start.
                        activity.startActivityForResult(intent, -1, null)
                    } else {
                        activity.startActivityForResult(intent, -1)
                    }
                }
            }
        }
    })
}

/**
 * Works like startPublishPage, but it decides whether to ask for a topic, can preset a label and
 * records the page source. It sends no status extra.
 */
private fun startPublishPageWithSelect(activity: Activity?, topic: Topic?, label: Label? = null) {
    PermissionHelper.request(activity, object : PermissionCallback {
        override fun onGranted() {
            draftRepository.loadDraftBox { draftBox ->
                val post = draftBox?.data?.also {
                    it.draftId = draftBox.id
                } ?: DraftPost()
                // A given label replaces whatever labels the draft held with a one-item list, so
                // the draft's earlier labels are dropped.
                if (label != null) {
                    val list = ArrayList<Label>()
                    list.add(label)
                    post.labels = list
                }
                val draftTopic = draftBox?.data?.topic
                // The dialog is shown only when no topic was passed and the draft has no type-2
                // topic. Example: a null topic with a type-2 draft topic skips the dialog and
                // opens the page with no "__intent_data", leaving the draft's own topic in place.
                if (topic == null && (draftBox == null || draftTopic == null || draftTopic.type != 2)) {
                    // The cast requires a FragmentActivity. A null activity or any other Activity
                    // type throws here before the dialog shows.
                    TopicSelectDialog.show(activity as FragmentActivity, object : LocationSelectListener<Topic> {
                        override fun onLocationSelected(selectedTopic: Topic) {
                            if (activity != null) {
                                val intent = Intent(activity, PublishActivity::class.java)
                                intent.putExtra("__intent_extra", post)
                                // The topic picked in the dialog is sent as "__intent_data", and
                                // the draft post travels beside it under "__intent_extra".
                                intent.putExtra("__intent_data", selectedTopic)
                                if (topic != null) {
                                    intent.putExtra("__intent_from", "tuandetail")
                                }
                                // The page source is read when a topic is selected, not when the
                                // dialog opens.
                                AnalyticUtils.addPageSource(
                                    intent,
                                    null,
                                    PageTracker.getPageInfo(activity).page
                                )
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    activity.startActivityForResult(intent, -1, null)
                                } else {
                                    activity.startActivityForResult(intent, -1)
                                }
                            }
                        }
                    })
                } else {
                    if (activity != null) {
                        val intent = Intent(activity, PublishActivity::class.java)
                        intent.putExtra("__intent_extra", post)
                        // In the shown callers, a non-null topic here is always type 2, because
                        // the Topic overload filters on type. It is sent together with the
                        // "tuandetail" origin marker.
                        if (topic != null) {
                            intent.putExtra("__intent_data", topic)
                        }
                        if (topic != null) {
                            intent.putExtra("__intent_from", "tuandetail")
                        }
                        AnalyticUtils.addPageSource(
                            intent,
                            null,
                            PageTracker.getPageInfo(activity).page
                        )
                        // Request code -1 again, so no result comes back to the calling activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivityForResult(intent, -1, null)
                        } else {
                            activity.startActivityForResult(intent, -1)
                        }
                    }
                }
            }
        }
    })
}

/**
 * Builds an animator, without starting it, that shakes the view along translationX and ends back
 * at 0. Keyframes at fractions 0.1, 0.2, 0.3, 0.5, 0.7 and 0.9 alternate between -amplitude and
 * +amplitude. With 200 ms and 16 px, the view sits at -16 at 20 ms, +16 at 40 ms, -16 at 60 ms,
 * +16 at 100 ms, -16 at 140 ms, +16 at 180 ms and 0 at 200 ms. The first three swings take 20 ms
 * each and the later ones 40 ms.
 */
fun shakeView(view: View?, amplitude: Int, duration: Int): ObjectAnimator {
    return ObjectAnimator
        .ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofKeyframe(
                View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -amplitude.toFloat()),
                Keyframe.ofFloat(.2f, amplitude.toFloat()),
                Keyframe.ofFloat(.3f, -amplitude.toFloat()),
                Keyframe.ofFloat(.5f, amplitude.toFloat()),
                Keyframe.ofFloat(.7f, -amplitude.toFloat()),
                Keyframe.ofFloat(.9f, amplitude.toFloat()),
                Keyframe.ofFloat(1f, 0f)
            )
        )
        .setDuration(duration.toLong())
}
