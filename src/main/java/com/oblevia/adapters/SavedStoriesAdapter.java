/*
 * Feeds a RecyclerView one row per UserSession in the list given to the constructor, which is
 * stored by reference and read on every count, bind and click. onCreateViewHolder delegates to
 * inflateViewHolder, which inflates the row layout into a SavedStoryViewHolder. onBindViewHolder
 * delegates to bindStory, which fills the text and wires the delete and select buttons to the
 * SavedStoryListener. The adapter never changes the list itself, so removing a deleted row is left
 * to the listener and whoever then notifies the adapter.
 */
package com.oblevia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevia.R;
import com.oblevia.components.custom.ButtonComponent;
import com.oblevia.components.custom.TextViewBoldComponent;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.database.session.UserSession;

import java.util.List;

/**
 * Lists saved drafts with a title, a saved-at line and delete/select buttons, reporting taps to
 * a SavedStoryListener.
 */
public class SavedStoriesAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<UserSession> stories;
    private SavedStoryListener listener;

    public SavedStoriesAdapter(Context context, List<UserSession> stories, SavedStoryListener onSelectListener) {
        this.stories = stories;
        this.context = context;
        this.listener = onSelectListener;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return stories.size();
    }

    public SavedStoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the row root gets no layout params from the RecyclerView, so layout_
        // attributes on the root of the item XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.saved_stories_custom_item, null, false);
        return new SavedStoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // The cast holds because onCreateViewHolder only ever returns a SavedStoryViewHolder.
        this.bindStory((SavedStoryViewHolder) holder, pos);
    }

    /**
     * Each click listener reads the holder's current position at click time, so a tap acts on the
     * row's entry even after earlier rows were removed.
     */
    public void bindStory(final SavedStoryViewHolder holder, final int pos) {
        //get current story data
        final UserSession story = stories.get(pos);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Stories of 75 characters or more are cut to their first 50; a story of 60 characters is
        // shown whole.
        if (story.getStory().length() >= 75) {
            holder.titleView.setText(story.getTitle() + "\n" + story.getStory().substring(0, 50));
        } else
            holder.titleView.setText(story.getTitle() + "\n" + story.getStory().substring(0, story.getStory().length()));
        // The saved_at string resource is formatted with getSavedAt() as its argument.
        holder.dateView.setText(context.getString(R.string.saved_at, story.getSavedAt()));
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives getSid() as its long argument.
                listener.onDeleteStory(stories.get(holder.getAdapterPosition()).getSid());
            }
        });

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectStory(stories.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    /**
     * The delete callback gets only the id and the select callback the whole entry; both are
     * called only from the buttons wired in bindStory.
     */
    public interface SavedStoryListener {
        void onDeleteStory(long sid);

        void onSelectStory(UserSession story);
    }

    public static class SavedStoryViewHolder extends RecyclerView.ViewHolder {
        private TextViewBoldComponent titleView;
        private TextViewComponent dateView;
        private ButtonComponent deleteButton, selectButton;

        /**
         * Views are found once per holder here, so each rebind in bindStory only sets text and
         * listeners.
         */
        public SavedStoryViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.get_saved_stories_date);
            deleteButton = itemView.findViewById(R.id.get_saved_stories_delete);
            selectButton = itemView.findViewById(R.id.get_saved_stories_select);
            titleView = itemView.findViewById(R.id.get_saved_stories_title);
        }

    }
}
