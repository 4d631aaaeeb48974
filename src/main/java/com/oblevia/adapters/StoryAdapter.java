/*
 * Drives a feed of story cards and the actions on each one. Binding fills a card from the Story at
 * that position and wires listeners that look the story up again by that position. The heart
 * toggles the like locally and tells LikeService, and the comment icon opens an input dialog that
 * sends to CommentService. The counts and the text open full-screen comments, likes or story
 * dialogs, share sends plain text through a chooser, and a long press hands the story to an
 * optional listener. The dialogs need an AppCompatActivity context.
 */
package com.oblevia.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.CardView;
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
import com.oblevia.model.StoriesResponse.Story;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.services.misc.CommentService;
import com.oblevia.services.misc.LikeService;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.dialogs.CommentsDialog;
import com.oblevia.views.dialogs.FullStoryFragment;
import com.oblevia.views.dialogs.LikesCommentsFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StoryAdapter extends RecyclerView.Adapter {
    private String TAG = this.getClass().getName();
    private Context context;
    private SessionPrefs userSession;
    private ArrayList<Story> stories;
    /**
     * Scratch field reassigned by binds and by several click handlers; each handler sets it before
     * reading it.
     */
    private Story currentStory;
    /**
     * Set to a story's like count just before each like toggle.
     */
    private long previousLikes = 0;

    /**
     * Optional; when null, a long press is still consumed but does nothing.
     */
    private OnStoryLongClickListener longClickListener;

    public interface OnStoryLongClickListener {
        /**
         * Receives the position plus title, full story and id, so the host can edit the story and
         * then call updateStory with that position.
         */
        void onStoryLongClick(int position, String title, String story, String storyId);
    }

    public StoryAdapter(Context context, StoriesResponse response) {
        this.context = context;
        // The adapter adds to and removes from whatever list getStories returns.
        stories = response.getStories();
        userSession = new SessionPrefs();
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    class StoryViewHolder extends RecyclerView.ViewHolder {
        TextViewComponent postedAt;
        TextViewComponent content;
        TextViewComponent followButton;
        TextViewBoldComponent postedBy;
        TextViewComponent readMoreButton;
        TextViewComponent totalComments;
        TextViewComponent totalLikes;
        ImageView likeButton;
        ImageView commentButton;
        ImageView shareButton;
        TextViewBoldComponent title;
        CardView card;
        AppCompatRatingBar ratingBar;
        CircleImageView postedByImage;

        public StoryViewHolder(View view) {
            super(view);
            postedAt = (TextViewComponent) view.findViewById(R.id.story_card_posted_at);
            content = (TextViewComponent) view.findViewById(R.id.story_card_content);
            followButton = (TextViewComponent) view.findViewById(R.id.story_card_follow_btn);
            postedBy = (TextViewBoldComponent) view.findViewById(R.id.story_card_posted_by);
            readMoreButton = (TextViewComponent) view.findViewById(R.id.story_card_read_more);
            totalComments = (TextViewComponent) view.findViewById(R.id.story_card_total_comments);
            totalLikes = (TextViewComponent) view.findViewById(R.id.story_card_total_likes);
            likeButton = (ImageView) view.findViewById(R.id.story_card_like_dislike_btn);
            commentButton = (ImageView) view.findViewById(R.id.story_card_comment_btn);
            shareButton = (ImageView) view.findViewById(R.id.story_card_share_btn);
            title = (TextViewBoldComponent) view.findViewById(R.id.story_card_title);
            card = (CardView) view.findViewById(R.id.story_card);
            ratingBar = (AppCompatRatingBar) view.findViewById(R.id.story_card_rating_bar);
            postedByImage = (CircleImageView) view.findViewById(R.id.story_card_posted_by_image);
            // Each rating bar is tinted red once, when its holder is created; binding does not
            // touch the rating bar.
            ratingBar.getProgressDrawable()
                    .setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public StoryViewHolder createStoryHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent; RecyclerView attaches the card itself.
        View view = LayoutInflater.from(context).inflate(R.layout.story_card, null, false);
        StoryViewHolder storyViewHolder = new StoryViewHolder(view);
        return storyViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createStoryHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns StoryViewHolder.
        bindStory((StoryViewHolder) holder, position);
    }

    public void setOnStoryLongClickListener(OnStoryLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void bindStory(final StoryViewHolder holder, final int position) {
        currentStory = stories.get(position);
        if (currentStory.getUserThumbs() != null) {
            com.bumptech.glide.Glide.with(context).asBitmap().load(currentStory.getUserThumbs()).into(holder.postedByImage);
        } else {
            // No thumbnail falls back to a face drawable set as background; a previously loaded
            // image is cleared first.
            com.bumptech.glide.Glide.with(context).clear(holder.postedByImage);
            holder.postedByImage.setBackground(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_face_indigo_600_24dp, null));
        }

        // INVISIBLE hides the follow button on every card but keeps its space in the layout.
        holder.followButton.setVisibility(View.INVISIBLE);
        holder.postedAt.setText(currentStory.getPostedAt());
        holder.content.setText(currentStory.getShortStory());
        // Counts are longs and are shown as plain decimal text.
        holder.totalLikes.setText(String.valueOf(currentStory.getLikeCount()));
        holder.totalComments.setText(String.valueOf(currentStory.getCommentCount()));
        // The read-more view shows the story's category.
        holder.readMoreButton.setText(currentStory.getCategory());
        holder.postedBy.setText(currentStory.getName());
        holder.title.setText(currentStory.getTitle());
        // isLiked is a string; only a case-insensitive match of true shows the filled heart, so
        // true or TRUE fill it and false or anything else leaves it empty.
        if (currentStory.isLiked().equalsIgnoreCase(String.valueOf(true))) {
            holder.likeButton.setImageResource(R.drawable.heart_filled);
        } else {
            holder.likeButton.setImageResource(R.drawable.heart_empty);
        }
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareStory(position);
                AnalyticsLogger.logContentSelected("share_btn_clicked", "my story share btn", null);
            }
        });
        // Toggles the Story in the list, not currentStory: a liked story with 5 likes drops to 4
        // and becomes false, and the service gets isLiked false; an unliked one with 5 rises to 6
        // and becomes true, with isLiked true.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousLikes = stories.get(position).getLikeCount();
                Intent intent;
                if (stories.get(position).isLiked().equalsIgnoreCase(String.valueOf(true))) {
                    long likes = stories.get(position).getLikeCount() - 1;
                    stories.get(position).setLikeCount(likes);
                    stories.get(position).setLiked(String.valueOf(false));
                    // The row is rebound to show the new count, and the heart image is also set
                    // directly so it changes at once.
                    notifyItemChanged(position);
                    holder.likeButton.setImageResource(R.drawable.heart_empty);
                    // Both branches build the same LikeService intent except for isLiked, which
                    // carries the new state.
                    intent = new Intent(context, LikeService.class);
                    intent.putExtra("url", ApiEndpoints.likesNewUrl);
                    intent.putExtra("method", "post");
                    intent.putExtra("isHeaderAttached", true);
                    intent.putExtra("user_id", userSession.getUserId());
                    intent.putExtra("isLiked", false);
                } else {
                    long likes = stories.get(position).getLikeCount() + 1;
                    stories.get(position).setLikeCount(likes);
                    stories.get(position).setLiked(String.valueOf(true));
                    notifyItemChanged(position);
                    holder.likeButton.setImageResource(R.drawable.heart_filled);
                    intent = new Intent(context, LikeService.class);
                    intent.putExtra("url", ApiEndpoints.likesNewUrl);
                    intent.putExtra("method", "post");
                    intent.putExtra("isHeaderAttached", true);
                    intent.putExtra("user_id", userSession.getUserId());
                    intent.putExtra("isLiked", true);
                }
                // Added after the branch so either intent carries the story id.
                intent.putExtra("story_id", stories.get(position).getStoryId());
                context.startService(intent);
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full story text, not the short one shown on the card, goes to the dialog.
                currentStory = stories.get(position);
                openStoryDialog(currentStory.getStory(), currentStory.getTitle());
                AnalyticsLogger.logContentSelected("read_more_my_btn_clicked", "read more my story btn",null);
            }
        });
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is passed; the dialog reads the story id when the comment is
                // submitted.
                showCommentDialog(position);
            }
        });
        holder.totalComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentStory = stories.get(position);
                // With zero comments, a tap on the count does nothing.
                if (currentStory.getCommentCount() > 0)
                    openCommentDialog(stories.get(position).getStoryId());
            }
        });
        holder.totalLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentStory = stories.get(position);
                // With zero likes, a tap on the count does nothing.
                if (currentStory.getLikeCount() > 0)
                    openLikesDialog(currentStory.getStoryId());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    currentStory = stories.get(position);
                    longClickListener.onStoryLongClick(position, currentStory.getTitle(), currentStory.getStory(), currentStory.getStoryId());
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    /**
     * Changes only the model; the card keeps its old text until it is rebound, for example when
     * the caller notifies the change.
     */
    public void updateStory(int position, String title, String story) {
        stories.get(position).setTitle(title);
        stories.get(position).setStory(story);
    }

    private void showCommentDialog(final int position) {
        // A plain title-less Dialog holding the comment layout, separate from the full-screen
        // dialogs below.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_comment_dialog, null, false);
        dialog.setContentView(view);
        final EditTextComponent commentBox = (EditTextComponent) view.findViewById(R.id.comment_dialog_comment_box);
        ButtonComponent button = (ButtonComponent) view.findViewById(R.id.comment_dialog_submit_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before checking, so spaces alone count as empty; e.g. '  hi
                // ' becomes 'hi', length 2, and is sent.
                String comment = commentBox.getText().toString().trim();
                if (comment.length() > 0) {
                    // Accepted lengths are 1 to 254 characters; 255 or more shows the max-size
                    // error and keeps the dialog open.
                    if (comment.length() < 255) {
                        Intent intent = new Intent(context, CommentService.class);
                        intent.putExtra("url", ApiEndpoints.commentNewUrl);
                        intent.putExtra("method", "post");
                        intent.putExtra("isHeaderAttached", true);
                        intent.putExtra("comment_by", userSession.getUserId());
                        intent.putExtra("comment", comment);
                        intent.putExtra("story_id", stories.get(position).getStoryId());
                        context.startService(intent);
                        // The dialog closes and the card's comment count goes up by one as soon as
                        // the service starts, without waiting for a reply.
                        dialog.dismiss();
                        long commentCount = stories.get(position).getCommentCount();
                        commentCount += 1;
                        stories.get(position).setCommentCount(commentCount);
                        notifyItemChanged(position);
                    } else
                        commentBox.setError(context.getString(R.string.comment_box_max_size));


                } else {
                    // Empty or whitespace-only input shows the empty-comment error and keeps the
                    // dialog open.
                    commentBox.setError(context.getString(R.string.empty_comment_box));
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows CommentsDialog full screen for the story id, tagged with the comment string; the cast
     * requires an AppCompatActivity context.
     */
    private void openCommentDialog(String storyId) {
        CommentsDialog dialog = new CommentsDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = new Bundle();
        bundle.putString("story_id", storyId);
        dialog.setArguments(bundle);
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getString(R.string.comment));
    }

    /**
     * Same pattern for the likes list, tagged with the like string.
     */
    private void openLikesDialog(String storyId) {
        LikesCommentsFragment fragment = new LikesCommentsFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = new Bundle();
        bundle.putString("story_id", storyId);
        fragment.setArguments(bundle);
        fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getString(R.string.like));
    }

    /**
     * Shows FullStoryFragment full screen with the story and title, tagged with the story string.
     */
    private void openStoryDialog(String story, String title) {
        FullStoryFragment dialogFragment = new FullStoryFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        Bundle bundle = new Bundle();
        bundle.putString("story", story);
        bundle.putString("title", title);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), context.getString(R.string.story));
    }

    private void shareStory(int index) {
        String story = stories.get(index).getStory();
        String title = stories.get(index).getTitle();
        String intro = "Download What'sapp";
        // Joins title, story, a fixed intro line and the app_url string, with newline, space,
        // newline between each pair; e.g. title A and story B start the text as A\n \nB.
        String shareStory = title.concat("\n \n").concat(story).concat("\n \n").concat(intro).concat("\n \n")
                .concat(context.getString(R.string.app_url));
        // Plain text is sent through a chooser titled with the share string, so the user picks the
        // target app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareStory);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public void addStories(ArrayList<Story> newStories) {
        // Appends after the existing stories and redraws every row.
        stories.addAll(newStories);
        notifyDataSetChanged();
    }

    public void removeStory(int index){
        // Only removes the story from the list; the caller must notify the adapter so RecyclerView
        // drops the row.
        stories.remove(index);
    }
}
