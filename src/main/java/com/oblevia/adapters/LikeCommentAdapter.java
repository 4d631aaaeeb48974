/*
 * Lists the comments on a story, one like_comment_card per comment, showing time, author, text
 * and, when present, the author's image. A tap on a row first calls the RefreshCallback. It then
 * opens the signed-in user's own profile if the author matches the session user id, and otherwise
 * that author's public profile. Both navigations replace HomeActivity's content frame, so the
 * context must be a HomeActivity.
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
import com.oblevia.model.CommentsResponse.Comment;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.util.FragmentNavigator;
import com.oblevia.util.ObjectUtils;
import com.oblevia.views.activities.HomeActivity;
import com.oblevia.views.auth.MyProfileFragment;
import com.oblevia.views.auth.ViewProfileFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LikeCommentAdapter extends RecyclerView.Adapter {
    private ArrayList<Comment> items;
    private SessionPrefs userSession;
    private Context context;
    /**
     * Scratch field overwritten on every bind; the click listener reads items.get(position)
     * instead.
     */
    private Comment currentItem;
    /**
     * Called before either profile is opened.
     */
    private RefreshCallback callback;

    public LikeCommentAdapter(ArrayList<Comment> items, Context context, RefreshCallback callback) {
        this.items = items;
        this.context = context;
        this.userSession = new SessionPrefs();
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class LikeCommentViewHolder extends RecyclerView.ViewHolder {
        TextViewComponent textAt;
        TextViewBoldComponent textUserName;
        TextViewComponent textContent;
        CircleImageView imageUser;

        public LikeCommentViewHolder(View view) {
            super(view);
            // Same view ids as in LikesAdapter, since both inflate like_comment_card.
            textAt = (TextViewComponent) view.findViewById(R.id.likes_comment_at);
            textUserName = (TextViewBoldComponent) view.findViewById(R.id.likes_comment_user_name);
            textContent = (TextViewComponent) view.findViewById(R.id.likes_comment_content);
            imageUser = (CircleImageView) view.findViewById(R.id.likes_comment_user_image);
        }
    }

    public LikeCommentViewHolder createCommentHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.like_comment_card, null, false);
        LikeCommentViewHolder commentViewHolder = new LikeCommentViewHolder(view);
        return commentViewHolder;
    }

    public void bindItem(LikeCommentViewHolder viewHolder, final int position) {
        currentItem = items.get(position);
        viewHolder.textAt.setText(currentItem.getPostedAt());
        viewHolder.textUserName.setText(currentItem.getAuthor());
        viewHolder.textContent.setText(currentItem.getText());
        // The image is only requested when present; without one Glide is not called for this row.
        if (ObjectUtils.isNotNull(currentItem.getUserImage()))
            com.bumptech.glide.Glide.with(context).asBitmap().load(currentItem.getUserImage()).into(viewHolder.imageUser);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAuthor serves both as the shown name and as the id that is compared and
                // passed on; e.g. with session id u1, author u1 opens MyProfileFragment and author
                // u2 opens ViewProfileFragment with user_to u2.
                if (userSession.getUserId().equals(items.get(position).getAuthor())) {
                    callback.onRefresh();
                    openMyProfile();
                } else {
                    callback.onRefresh();
                    openProfile(items.get(position).getAuthor());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCommentHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only returns LikeCommentViewHolder.
        bindItem((LikeCommentViewHolder) viewHolder, i);
    }

    /**
     * Passes the author as user_to with an empty isFollowing flag and adds the swap to the back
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
