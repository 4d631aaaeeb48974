/*
 * Shows a feed of StoriesResponse.Story cards in a RecyclerView and turns taps on them into
 * navigation, sharing and server calls. inflateViewHolder stores the inflated card in the cardView
 * field, and the StoryCardViewHolder constructor reads some of its views from that field, so the
 * two must run back to back, as onCreateViewHolder does. bindStory fills a card and attaches
 * listeners that capture the bound position. Likes and comments update the local Story at once,
 * call notifyItemChanged and hand the request to LikeService or CommentService through an Intent.
 * The currentStory field is shared scratch state, overwritten by every bind and most clicks.
 */
package com.oblevia.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.oblevia.R;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.EditTextComponent;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.api.ApiEndpoints;
import com.oblevia.model.StoriesResponse;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.services.misc.CommentService;
import com.oblevia.services.misc.LikeService;
import com.oblevia.util.FragmentNavigator;
import com.oblevia.util.ObjectUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.auth.MyProfileFragment;
import com.oblevia.views.auth.ViewProfileFragment;
import com.oblevia.views.dialogs.CommentsDialog;
import com.oblevia.views.dialogs.FullStoryFragment;
import com.oblevia.views.dialogs.LikesCommentsFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The context must be a HomeActivity for the profile screens and an AppCompatActivity for the
 * dialogs, since both are reached by casting it.
 */
public class StoriesAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds whichever story was last bound or clicked; every method that reads it sets it first.
     */
    private StoriesResponse.Story currentStory;
    private ArrayList<StoriesResponse.Story> stories;
    /**
     * Last card inflated; the StoryCardViewHolder constructor reads three of its views through it.
     */
    private View cardView;
    private SessionPrefs session;

    public StoriesAdapter(Context context, ArrayList<StoriesResponse.Story> storyCategoryList) {
        this.context = context;
        this.stories = storyCategoryList;
        session = new SessionPrefs();
    }

    private void openUserProfile(StoriesResponse.Story story) {
        ViewProfileFragment fragment = new ViewProfileFragment();
        Bundle bundle = new Bundle();
        // The profile to show is keyed by poster id under user_to, with the following status as a
        // string under isFollowing.
        bundle.putString("user_to", story.getPostedBy());
        bundle.putString("isFollowing", story.getFollowingStatus());
        fragment.setArguments(bundle);
        // Goes through HomeActivity's framework fragment manager, not the support manager the
        // dialogs use, with the tag user.
        FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment, ((HomeActivity) context).getFragmentManager(), "user");
    }

    private void openComments(String storyId) {
        CommentsDialog commentsDialog = new CommentsDialog();
        // Full-screen dialog style without an action bar; the story id is passed in the arguments
        // under story_id.
        commentsDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = new Bundle();
        bundle.putString("story_id", storyId);
        commentsDialog.setArguments(bundle);
        // The cast requires the context to be an android.support.v7.app.AppCompatActivity.
        commentsDialog.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), context.getString(R.string.comment));
    }

    private void openReadMore(String story, String title) {
        // Receives the full story text and its title under story and title, in the same
        // full-screen style.
        FullStoryFragment fragment = new FullStoryFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = new Bundle();
        bundle.putString("story", story);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        fragment.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), context.getString(R.string.story));
    }

    private void openMyProfile() {
        // Own profile: a fresh MyProfileFragment with no arguments, tagged my.
        FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, new MyProfileFragment(), ((HomeActivity) context).getFragmentManager(), "my");
    }

    private void openLikes(String storyId) {
        LikesCommentsFragment fragment = new LikesCommentsFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = new Bundle();
        bundle.putString("story_id", storyId);
        fragment.setArguments(bundle);
        fragment.show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), context.getString(R.string.like));
    }

    private void shareStory(int pos) {
        String content = stories.get(pos).getStory();
        String title = stories.get(pos).getTitle();

        // The shared text is the title, the full story, a fixed follow line and the app_url
        // string, each pair separated by a newline, a space and a newline. For title T and story S
        // it begins T, newline, space, newline, S.
        content = title.concat("\n \n").concat(content).concat("\n \n").concat("Follow me on ObleVia").concat("\n \n").concat(context.getString(R.string.app_url));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
    }

    private void showCommentDialog(final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The dialog uses its own layout with no title bar; nothing is sent until the submit
        // button passes the length checks.
        View layout = inflater.inflate(R.layout.fragment_comment_dialog, null, false);
        dialog.setContentView(layout);
        final EditTextComponent commentBox = layout.findViewById(R.id.comment_dialog_comment_box);
        ButtonComponent submitBtn = layout.findViewById(R.id.comment_dialog_submit_btn);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed before the checks, so a comment of only
                // spaces counts as empty.
                String comment = commentBox.getText().toString().trim();
                if (comment.length() > 0) {
                    // Accepted lengths are 1 to 254 characters after trimming: 254 is sent, while
                    // 255 gets the max-size error and the dialog stays open.
                    if (comment.length() < 255) {
                        Intent intent = new Intent(context, CommentService.class);
                        intent.putExtra("url", ApiEndpoints.commentNewUrl);
                        intent.putExtra("method", "post");
                        intent.putExtra("isHeaderAttached", true);
                        intent.putExtra("comment_by", session.getUserId());
                        intent.putExtra("comment", comment);
                        intent.putExtra("story_id", stories.get(position).getStoryId());
                        // CommentService receives the endpoint, HTTP method, a header flag, the
                        // author's user id, the text and the story id as Intent extras.
                        context.startService(intent);

                        // The dialog closes and the count rises locally right after the service
                        // starts, without waiting for a reply; a story with 3 comments shows 4
                        // after notifyItemChanged.
                        dialog.dismiss();
                        long commentCount = stories.get(position).getCommentCount();
                        commentCount = commentCount + 1;
                        stories.get(position).setCommentCount(commentCount);
                        notifyItemChanged(position);
                    } else {
                        commentBox.setError(context.getString(R.string.comment_box_max_size));
                    }
                } else {
                    commentBox.setError(context.getString(R.string.empty_comment_box));
                }
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    public StoryCardViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // The card is inflated with a null parent and kept in cardView for the holder constructor
        // that runs next.
        cardView = LayoutInflater.from(context).inflate(R.layout.story_card, null, false);
        return new StoryCardViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // The cast holds because onCreateViewHolder only ever returns a StoryCardViewHolder.
        this.bindStory((StoryCardViewHolder) holder, pos);
    }

    public void bindStory(final StoryCardViewHolder holder, final int pos) {
        currentStory = stories.get(pos);
        // A null entry skips all binding, so the card keeps whatever it showed before.
        if (ObjectUtils.isNotNull(stories) && ObjectUtils.isNotNull(currentStory)) {

            if(currentStory.getUserThumbs()!=null) {
                // Loads the thumbnail when one is given; otherwise the image a recycled card showed
                // is cleared and a default person icon is set as the background.
                com.bumptech.glide.Glide.with(context).asBitmap().load(currentStory.getUserThumbs())
                        .into(holder.postedByImage);
            } else {
                com.bumptech.glide.Glide.with(context).clear(holder.postedByImage);
                holder.postedByImage.setBackground(android.support.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_person_white_36dp, null));
            }
            holder.postedAtView.setText(currentStory.getPostedAt());
            // The card shows the short form of the story; the full text opens only from a tap on
            // it.
            holder.contentView.setText(currentStory.getShortStory());
            holder.likesCountView.setText(String.valueOf(currentStory.getLikeCount()));
            holder.commentsCountView.setText(String.valueOf(currentStory.getCommentCount()));
            // The read-more view is filled with the story's category.
            holder.readMoreView.setText(currentStory.getCategory());
            // getFollowingStatus() must not be null here; any casing of "true" counts. A recycled
            // card is cleared for an author not followed.
            if(currentStory.getFollowingStatus().equalsIgnoreCase("true"))
                holder.followButton.setText(context.getString(R.string.following));
            else
                holder.followButton.setText(null);

            holder.postedByView.setText(currentStory.getName());
            holder.postedByView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentStory = stories.get(pos);
                    // Tapping the author's name or picture compares the logged-in user id with the
                    // poster id. A match opens the own profile; anything else opens the other
                    // user's profile with this story's data.
                    if (session.getUserId().equals(currentStory.getPostedBy())) {
                        openMyProfile();
                    } else
                        openUserProfile(currentStory);
                }
            });
            holder.postedByImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentStory = stories.get(pos);
                    if (session.getUserId().equals(currentStory.getPostedBy())) {
                        openMyProfile();
                    } else
                        openUserProfile(currentStory);
                }
            });
            holder.titleView.setText(currentStory.getTitle());

            // isLiked() is a string that must not be null; any casing of true shows the filled
            // heart, and any other value the empty one.
            if(currentStory.isLiked().equalsIgnoreCase("true"))
                holder.likeButton.setImageResource(R.drawable.heart_filled);
            else
                holder.likeButton.setImageResource(R.drawable.heart_empty);

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareStory(pos);
                    // Share taps are logged as a selected-content event after the chooser is
                    // started.
                    AnalyticsLogger.logContentSelected("share_btn_clicked", "story share btn", null);
                }
            });

            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in;
                    // Toggling is optimistic: the local count and flag flip first and the card is
                    // redrawn, then LikeService gets the new state. A liked story with 5 likes
                    // becomes unliked with 4 and isLiked false; an unliked one with 5 becomes
                    // liked with 6 and isLiked true.
                    if(stories.get(pos).isLiked().equalsIgnoreCase("true")) {
                        long likeCount = stories.get(pos).getLikeCount() - 1;
                        stories.get(pos).setLikeCount(likeCount);
                        stories.get(pos).setLiked("false");
                        notifyItemChanged(pos);
                        holder.likeButton.setImageResource(R.drawable.heart_empty);

                        in = new Intent(context, LikeService.class);
                        in.putExtra("url", ApiEndpoints.likesNewUrl);
                        in.putExtra("method", "post");
                        in.putExtra("isHeaderAttached", true);
                        in.putExtra("user_id", session.getUserId());
                        in.putExtra("isLiked", false);
                    } else{
                        long likeCount = stories.get(pos).getLikeCount() + 1;
                        stories.get(pos).setLikeCount(likeCount);
                        stories.get(pos).setLiked("true");
                        notifyItemChanged(pos);
                        holder.likeButton.setImageResource(R.drawable.heart_filled);

                        in = new Intent(context, LikeService.class);
                        in.putExtra("url", ApiEndpoints.likesNewUrl);
                        in.putExtra("method", "post");
                        in.putExtra("isHeaderAttached", true);
                        in.putExtra("user_id", session.getUserId());
                        in.putExtra("isLiked", true);
                    }

                    // Both branches share the story id extra and the service start.
                    in.putExtra("story_id", stories.get(pos).getStoryId());
                    context.startService(in);
                }
            });

            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentDialog(pos);
                }
            });

            holder.commentsCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentStory = stories.get(pos);
                    // The comments list opens only when the count is above zero; at 0 the tap does
                    // nothing.
                    if (currentStory.getCommentCount() > 0) {
                        openComments(stories.get(pos).getStoryId());
                    }
                }
            });
            holder.likesCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentStory = stories.get(pos);
                    // Same rule for likes: the likes list opens only when the count is above zero.
                    if (currentStory.getLikeCount() > 0) {
                        openLikes(currentStory.getStoryId());
                    }
                }
            });
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentStory = stories.get(pos);
                    // Opens the full text, not the short form shown on the card.
                    openReadMore(currentStory.getStory(), currentStory.getTitle());
                    AnalyticsLogger.logContentSelected("read_more_btn_clicked", "story read more btn", null);
                }
            });
        }
    }

    public void setStories(ArrayList<StoriesResponse.Story> updatedStories) {
        // Replaces the held list reference, so later addStories calls append to this new list.
        this.stories = updatedStories;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    public void addStories(ArrayList<StoriesResponse.Story> freshStories) {
        // Appends to the held list object, which is the list passed to the constructor or
        // setStories, so the caller's list grows as well; the whole list is then redrawn.
        stories.addAll(freshStories);
        notifyDataSetChanged();
    }

    class StoryCardViewHolder extends RecyclerView.ViewHolder {
        TextViewComponent postedAtView, contentView, readMoreView, commentsCountView,
                likesCountView, followButton;
        TextViewBoldComponent titleView, postedByView;
        ImageView likeButton, shareButton, commentButton;
        AppCompatRatingBar ratingBar;
        CircleImageView postedByImage;

        public StoryCardViewHolder(View itemView) {
            super(itemView);
            // postedAtView, ratingBar and postedByImage are found through cardView rather than
            // itemView; the two are the same view only while cardView still holds the card just
            // inflated.
            postedAtView = cardView.findViewById(R.id.story_card_posted_at);
            contentView = itemView.findViewById(R.id.story_card_content);
            followButton = itemView.findViewById(R.id.story_card_follow_btn);
            postedByView = itemView.findViewById(R.id.story_card_posted_by);
            readMoreView = itemView.findViewById(R.id.story_card_read_more);
            commentsCountView = itemView.findViewById(R.id.story_card_total_comments);
            likesCountView = itemView.findViewById(R.id.story_card_total_likes);
            likeButton = itemView.findViewById(R.id.story_card_like_dislike_btn);
            commentButton = itemView.findViewById(R.id.story_card_comment_btn);
            shareButton = itemView.findViewById(R.id.story_card_share_btn);
            titleView = itemView.findViewById(R.id.story_card_title);
            ratingBar = cardView.findViewById(R.id.story_card_rating_bar);
            postedByImage = cardView.findViewById(R.id.story_card_posted_by_image);
            // Tints the rating bar's progress drawable with the red color resource, drawn over its
            // existing pixels with SRC_ATOP.
            ratingBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        }

    }

}
