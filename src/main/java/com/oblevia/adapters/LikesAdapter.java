/*
 * Lists the users who liked a story in like_comment_card rows with the content line hidden,
 * showing when each like was made, the liker, and the liker's image if present. A tap calls the
 * RefreshCallback first. It then opens MyProfileFragment when the liker equals the session user
 * id, and otherwise ViewProfileFragment for that liker. Navigation casts context to HomeActivity,
 * so the adapter must be built with one.
 */
package com.oblevia.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevia.R;
import com.oblevia.callback.RefreshCallback;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.model.LikesResponse.LikedBy;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.FragmentNavigator;
import com.oblevia.util.ObjectUtils;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.auth.MyProfileFragment;
import com.oblevia.views.auth.ViewProfileFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter {
    private ArrayList<LikedBy> likes;
    private SessionPrefs userSession;
    private Context context;
    /**
     * Scratch field overwritten on every bind; the click listener reads likes.get(position)
     * instead.
     */
    private LikedBy currentLike;
    private RefreshCallback callback;

    public LikesAdapter(ArrayList<LikedBy> likes, Context context, RefreshCallback callback) {
        this.context = context;
        this.likes = likes;
        this.userSession = new SessionPrefs();
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    class LikesViewHolder extends RecyclerView.ViewHolder {
        TextViewComponent likeAt;
        TextViewBoldComponent userName;
        TextViewComponent content;
        CircleImageView userImage;

        public LikesViewHolder(View view) {
            super(view);
            likeAt = (TextViewComponent) view.findViewById(R.id.likes_comment_at);
            userName = (TextViewBoldComponent) view.findViewById(R.id.likes_comment_user_name);
            content = (TextViewComponent) view.findViewById(R.id.likes_comment_content);
            userImage = (CircleImageView) view.findViewById(R.id.likes_comment_user_image);
            // like_comment_card also serves comments; likes carry no text, so the content line is
            // taken out of the layout once per holder and stays gone when the holder is recycled.
            content.setVisibility(View.GONE);
        }
    }

    public LikesViewHolder createLikeHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.like_comment_card, null, false);
        LikesViewHolder likesViewHolder = new LikesViewHolder(view);
        return likesViewHolder;
    }

    public void bindItem(LikesViewHolder viewHolder, final int position) {
        currentLike = likes.get(position);
        viewHolder.likeAt.setText(currentLike.getLikedAt());
        // getLikedBy is shown as the name and is also used as the user id for the profile check
        // and for user_to.
        viewHolder.userName.setText(currentLike.getLikedBy());
        // The image is only requested when present; without one Glide is not called for this row.
        if (ObjectUtils.isNotNull(currentLike.getUserImage()))
            com.bumptech.glide.Glide.with(context).asBitmap().load(currentLike.getUserImage()).into(viewHolder.userImage);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: session id u1 and liker u1 opens the own profile, while liker u2 opens
                // u2's profile; onRefresh runs first in both branches.
                if (userSession.getUserId().equals(likes.get(position).getLikedBy())) {
                    callback.onRefresh();
                    openMyProfile();
                } else {
                    callback.onRefresh();
                    openProfile(likes.get(position).getLikedBy());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createLikeHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only returns LikesViewHolder.
        bindItem((LikesViewHolder) viewHolder, i);
    }

    /**
     * Passes the liker as user_to with an empty isFollowing flag and adds the swap to the back
     * stack under the tag user.
     */
    private void openProfile(String userName) {
        ViewProfileFragment fragment = new ViewProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_to", userName);
        bundle.putString("isFollowing", "");
        fragment.setArguments(bundle);
        FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment,
                ((HomeActivity) context).getFragmentManager(), "user");
    }

    /**
     * The own profile needs no arguments; its back-stack tag is my.
     */
    private void openMyProfile() {
        MyProfileFragment fragment = new MyProfileFragment();
        FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment,
                ((HomeActivity) context).getFragmentManager(), "my");
    }

}
