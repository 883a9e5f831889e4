/*
 * Binds a feed item layout, whose root is a ConstraintLayout, to typed references for its child
 * views. bind looks up 25 ids in a fixed order, nesting each lookup inside the success of the one
 * before it, and builds the binding only when all of them are found; otherwise it throws a
 * NullPointerException. The constructor stores most of the views it receives as fields and finds
 * review_layout itself from the root.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorririo.matuan.R;
import com.dorririo.matuan.ui.media.video.widget.MamaVideoPlayer;
import com.dorririo.matuan.ui.widget.expand.ExpandableTextView;
import com.dorririo.matuan.ui.widget.grid.GridImageView;
import com.dorririo.matuan.ui.widget.lottie.SafeLottieView;

/**
 * Fields are final and set once in the constructor. When built by bind, every field except
 * reviewLayout comes from a checked lookup, so only reviewLayout needs a null check before use.
 */
public final class FeedItemBinding {
    public final ImageView avatar;
    public final TextView bible;
    public final TextView bibleTopic;
    public final TextView collect;
    public final TextView createTime;
    public final ExpandableTextView expandText;
    public final GridImageView gridImages;
    public final TextView like;
    public final ImageView likeImage;
    public final FrameLayout likeLayout;
    public final SafeLottieView likeLottie;
    public final ImageView more;
    public final TextView name;
    public final TextView review;
    /**
     * Unlike the other fields, bind does not check this one; the constructor finds it, and it is
     * null when the root has no review_layout view.
     */
    public final FrameLayout reviewLayout;
    public final ImageView share;
    public final TextView tips;
    public final TextView tipsCount;
    public final RelativeLayout tipsLayout;
    public final TextView tipsVote;
    public final TextView topic;
    public final MamaVideoPlayer videoPlayer;

    /**
     * Does no null checks of its own. bind passes non-null views for every parameter, but a direct
     * caller must ensure this itself.
     */
    public FeedItemBinding(ConstraintLayout rootView, ImageView avatar, TextView bible, TextView bibleTopic, TextView collect, TextView createTime, ExpandableTextView expandText, GridImageView gridImages, RelativeLayout interaction, TextView like, ImageView likeImage, FrameLayout likeLayout, SafeLottieView likeLottie, FrameLayout mediaLayout, ConstraintLayout memberLayout, ImageView more, TextView name, TextView review, ImageView share, TextView tips, TextView tipsCount, RelativeLayout tipsLayout, TextView tipsVote, TextView topic, ConstraintLayout topicLayout, MamaVideoPlayer videoPlayer) {
        this.avatar = avatar;
        this.bible = bible;
        this.bibleTopic = bibleTopic;
        this.collect = collect;
        this.createTime = createTime;
        this.expandText = expandText;
        this.gridImages = gridImages;
        this.like = like;
        this.likeImage = likeImage;
        this.likeLayout = likeLayout;
        this.likeLottie = likeLottie;
        this.more = more;
        this.name = name;
        this.review = review;
        // Searches rootView and its descendants. The result is not checked, so reviewLayout is
        // null when no view carries that id.
        this.reviewLayout = rootView.findViewById(R.id.review_layout);
        this.share = share;
        this.tips = tips;
        this.tipsCount = tipsCount;
        this.tipsLayout = tipsLayout;
        this.tipsVote = tipsVote;
        this.topic = topic;
        this.videoPlayer = videoPlayer;
    }

    /**
     * Each step stores an id in i, looks it up, and goes one level deeper only if the view was
     * found. The first null skips every later lookup and falls through the closing braces to the
     * throw, with i still holding the id that failed.
     */
    public static FeedItemBinding bind(View view) {
        // i starts at avatar because avatar is the first lookup; if that lookup returns null,
        // nothing reassigns i before the throw.
        int i = R.id.avatar;
        // findViewById checks view itself and then its descendants, so the root could match an id
        // too.
        ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
        if (imageView != null) {
            // Setting i before each lookup is what keeps the message accurate; moving an
            // assignment after its lookup would report the previous id instead.
            i = R.id.bible;
            // The casts throw ClassCastException when a view with the id has another type, and
            // that error does not become the missing-view message.
            TextView textView = (TextView) view.findViewById(R.id.bible);
            if (textView != null) {
                i = R.id.bible_topic;
                TextView textView2 = (TextView) view.findViewById(R.id.bible_topic);
                if (textView2 != null) {
                    i = R.id.collect;
                    TextView textView3 = (TextView) view.findViewById(R.id.collect);
                    if (textView3 != null) {
                        i = R.id.create_time;
                        TextView textView4 = (TextView) view.findViewById(R.id.create_time);
                        if (textView4 != null) {
                            i = R.id.expandText;
                            // ExpandableTextView, GridImageView, SafeLottieView and
                            // MamaVideoPlayer are custom view classes; the view in the layout must
                            // be that class or a subclass for its cast to pass.
                            ExpandableTextView expandableTextView = (ExpandableTextView) view.findViewById(R.id.expandText);
                            if (expandableTextView != null) {
                                i = R.id.grid_images;
                                GridImageView gridImageView = (GridImageView) view.findViewById(R.id.grid_images);
                                if (gridImageView != null) {
                                    i = R.id.interaction;
                                    // interaction must be present for bind to succeed, even though
                                    // the binding keeps no field for it; media_layout,
                                    // member_layout and topic_layout below work the same way.
                                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.interaction);
                                    if (relativeLayout != null) {
                                        i = R.id.like;
                                        // like, like_image, like_layout and like_lottie are four
                                        // separate required ids, and any one of them missing fails
                                        // the bind.
                                        TextView textView5 = (TextView) view.findViewById(R.id.like);
                                        if (textView5 != null) {
                                            i = R.id.like_image;
                                            ImageView imageView2 = (ImageView) view.findViewById(R.id.like_image);
                                            if (imageView2 != null) {
                                                i = R.id.like_layout;
                                                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.like_layout);
                                                if (frameLayout != null) {
                                                    i = R.id.like_lottie;
                                                    SafeLottieView safeLottieView = (SafeLottieView) view.findViewById(R.id.like_lottie);
                                                    if (safeLottieView != null) {
                                                        i = R.id.media_layout;
                                                        FrameLayout frameLayout2 = (FrameLayout) view.findViewById(R.id.media_layout);
                                                        if (frameLayout2 != null) {
                                                            i = R.id.member_layout;
                                                            // member_layout is cast to ConstraintLayout, so the
                                                            // layout must declare it as that type or a subclass.
                                                            ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.member_layout);
                                                            if (constraintLayout != null) {
                                                                i = R.id.more;
                                                                ImageView imageView3 = (ImageView) view.findViewById(R.id.more);
                                                                if (imageView3 != null) {
                                                                    i = R.id.name;
                                                                    TextView textView6 = (TextView) view.findViewById(R.id.name);
                                                                    if (textView6 != null) {
                                                                        // The review TextView is required here, while
                                                                        // review_layout is outside this chain and is found
                                                                        // later by the constructor.
                                                                        i = R.id.review;
                                                                        TextView textView7 = (TextView) view.findViewById(R.id.review);
                                                                        if (textView7 != null) {
                                                                            i = R.id.share;
                                                                            ImageView imageView4 = (ImageView) view.findViewById(R.id.share);
                                                                            if (imageView4 != null) {
                                                                                i = R.id.tips;
                                                                                // tips, tips_count, tips_layout and tips_vote are
                                                                                // each required in turn; tips_layout must be a
                                                                                // RelativeLayout.
                                                                                TextView textView8 = (TextView) view.findViewById(R.id.tips);
                                                                                if (textView8 != null) {
                                                                                    i = R.id.tips_count;
                                                                                    TextView textView9 = (TextView) view.findViewById(R.id.tips_count);
                                                                                    if (textView9 != null) {
                                                                                        i = R.id.tips_layout;
                                                                                        RelativeLayout relativeLayout2 = (RelativeLayout) view.findViewById(R.id.tips_layout);
                                                                                        if (relativeLayout2 != null) {
                                                                                            i = R.id.tips_vote;
                                                                                            TextView textView10 = (TextView) view.findViewById(R.id.tips_vote);
                                                                                            if (textView10 != null) {
                                                                                                i = R.id.topic;
                                                                                                TextView textView11 = (TextView) view.findViewById(R.id.topic);
                                                                                                if (textView11 != null) {
                                                                                                    i = R.id.topic_layout;
                                                                                                    ConstraintLayout constraintLayout2 = (ConstraintLayout) view.findViewById(R.id.topic_layout);
                                                                                                    if (constraintLayout2 != null) {
                                                                                                        i = R.id.video_player;
                                                                                                        // video_player is the last lookup, so reaching the
                                                                                                        // return means every id in the chain was found.
                                                                                                        MamaVideoPlayer mamaVideoPlayer = (MamaVideoPlayer) view.findViewById(R.id.video_player);
                                                                                                        if (mamaVideoPlayer != null) {
                                                                                                            // view must be a ConstraintLayout or this cast
                                                                                                            // throws ClassCastException. Arguments must follow
                                                                                                            // the constructor's parameter order; many share the
                                                                                                            // type TextView, so a swap would still compile but
                                                                                                            // bind the wrong view.
                                                                                                            return new FeedItemBinding((ConstraintLayout) view, imageView, textView, textView2, textView3, textView4, expandableTextView, gridImageView, relativeLayout, textView5, imageView2, frameLayout, safeLottieView, frameLayout2, constraintLayout, imageView3, textView6, textView7, imageView4, textView8, textView9, relativeLayout2, textView10, textView11, constraintLayout2, mamaVideoPlayer);
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The message names just the first missing id in
        // check order, for example "com.dorririo.matuan:id/avatar". Later missing ids are not
        // reported.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
