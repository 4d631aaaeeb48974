/*
 * Shows the users someone follows as RecyclerView cards, each with a thumbnail (or a placeholder),
 * name, following-from text and tagline. The unfollow button starts FollowerService with the
 * target and session user ids, then drops the row from the shared list and redraws everything.
 * Tapping a row replaces the HomeActivity content frame with that user's profile, so the adapter
 * must be built with a HomeActivity context. currentFollower is one scratch field that every bind
 * and every unfollow click overwrites.
 */
package com.oblevia.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oblevia.R;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.callbacks.ResultCallback;
import com.oblevia.model.FollowingResponse.FollowingUser;
import com.oblevia.model.StatusResponse;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.services.misc.FollowerService;
import com.oblevia.util.FragmentNavigator;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.auth.ViewProfileFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FollowersAdapter extends RecyclerView.Adapter implements ResultCallback {

    private String TAG = this.getClass().getName();
    private Context context;
    private SessionPrefs userSession;
    /**
     * Stored as given, not copied: unfollow clicks remove entries from this same list object, so
     * the caller's list shrinks too.
     */
    private ArrayList<FollowingUser> followers;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * Reassigned on each bind and each unfollow click, so it only reflects the row touched last;
     * read it only right after the code that sets it.
     */
    private FollowingUser currentFollower;

    public FollowersAdapter(Context context, ArrayList<FollowingUser> followers) {
        this.context = context;
        this.followers = followers;
        // Read only on unfollow, to send the signed-in user id as user_from.
        userSession = new SessionPrefs();
    }

    @Override
    public int getItemCount() {
        // Counts straight from the list, so the removal in the unfollow handler changes the count
        // before notifyDataSetChanged redraws.
        return followers.size();
    }

    class FollowerViewHolder extends RecyclerView.ViewHolder {

        TextViewBoldComponent followerName;
        TextViewComponent followingFrom;
        TextViewComponent followingTagline;
        ButtonComponent unfollowButton;
        CircleImageView followerImage;

        public FollowerViewHolder(View view) {
            super(view);

            // The casts expect followers_card_view to declare these ids with these exact view
            // classes; a mismatch throws ClassCastException when the holder is built.
            followerName = (TextViewBoldComponent) view.findViewById(R.id.follower_name);
            followingFrom = (TextViewComponent) view.findViewById(R.id.following_from);
            followingTagline = (TextViewComponent) view.findViewById(R.id.following_from_tagline);
            unfollowButton = (ButtonComponent) view.findViewById(R.id.unfollow_btn);
            followerImage = (CircleImageView) view.findViewById(R.id.followers_thumbs);

        }
    }

    public FollowerViewHolder createFollowerHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent and not attached; RecyclerView attaches the card itself when
        // it lays the row out.
        View view = LayoutInflater.from(context).inflate(R.layout.followers_card_view, null, false);
        FollowerViewHolder followerViewHolder = new FollowerViewHolder(view);
        return followerViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createFollowerHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFollower((FollowerViewHolder) holder, position);
    }

    public void bindFollower(final FollowerViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed, leaving the card partly filled
        // instead of crashing the list.
        try {
            // With a null list nothing is bound and no listeners are set.
            if (followers != null) {
                currentFollower = followers.get(position);
                if (currentFollower.getThumbnails() != null) {
                    // Glide centre-crops, circle-crops and resizes the thumbnail to 50 by 50
                    // pixels before placing it in the round image view.
                    requestOptions = new com.bumptech.glide.request.RequestOptions().centerCrop().circleCrop().override(50, 50);
                    com.bumptech.glide.Glide.with(context).asBitmap()
                            .load(currentFollower.getThumbnails())
                            .apply(requestOptions)
                            .into(holder.followerImage);
                } else {
                    // A recycled row shows the placeholder again, not another follower's picture.
                    com.bumptech.glide.Glide.with(context).clear(holder.followerImage);
                    holder.followerImage.setImageResource(R.drawable.ic_person_white_36dp);
                }
                holder.followerName.setText(currentFollower.getName());
                holder.followingFrom.setText(currentFollower.getFollowingFrom());
                holder.followingTagline.setText(currentFollower.getTagline());
                holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the holder's live adapter position at click time, because earlier
                        // unfollows shift rows and the position captured at bind time could then
                        // point to another follower.
                        currentFollower = followers.get(holder.getAdapterPosition());
                        Intent intent = new Intent(context, FollowerService.class);
                        intent.putExtra("user_to", currentFollower.getUserTo());
                        intent.putExtra("user_from", userSession.getUserId());
                        context.startService(intent);
                        // The row goes away as soon as the service is started; no reply is awaited
                        // first.
                        followers.remove(holder.getAdapterPosition());
                        // A full refresh rebinds every visible row, which also replaces the
                        // row-tap listeners whose captured positions would otherwise be one too
                        // high after the removal.
                        notifyDataSetChanged();
                        AnalyticsLogger.logContentSelected("unfollow_up_btn_clicked", "unfollow btn",null);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured at bind time, kept current by the full
                        // refresh after each unfollow.
                        openUserProfile(followers.get(position).getUserTo());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Object object) {
        // Expects a StatusResponse; its success text is shown as a short toast.
        StatusResponse response = (StatusResponse) object;
        Toast.makeText(context, response.getSuccess(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Object object) {

    }

    /**
     * Opens ViewProfileFragment for the given user id with an empty isFollowing flag, replacing
     * content_frame and adding the change to the back stack under the tag user; the cast means
     * context must be a HomeActivity.
     */
    private void openUserProfile(String userTo) {
        ViewProfileFragment fragment = new ViewProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_to", userTo);
        bundle.putString("isFollowing", "");
        fragment.setArguments(bundle);
        FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment,
                ((HomeActivity) context).getFragmentManager(), "user");
    }
}
