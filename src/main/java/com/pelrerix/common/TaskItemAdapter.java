/*
 * Shows a list of TaskItem entries in a RecyclerView, inflating one row layout per holder and
 * filling its text and image from the item's resource ids. Clicks on a row go through a single
 * static ClickListener along with the holder's adapter position, so the caller maps that position
 * back to taskList.
 */
package com.pelrerix.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrerix.aps.R;

import java.util.List;

public class TaskItemAdapter extends RecyclerView.Adapter<TaskItemAdapter.ViewHolder> {

    public List<TaskItem> taskList;
    /**
     * Static, so every adapter instance shares one listener and the last setOnItemClickListener
     * call wins; it must be set before any row is clicked.
     */
    protected static ClickListener clickListener;
    Context context;

    public TaskItemAdapter(List<TaskItem> taskList) {
        this.taskList = taskList;
    }

    public void setOnItemClickListener(ClickListener taskClickListener) {
        TaskItemAdapter.clickListener = taskClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.taskitem_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.mTaskName = v.findViewById(R.id.tvTaskName);
        vh.mTaskImage = v.findViewById(R.id.ivTask);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Delimiter rows keep their space in the list but hide both views.
        if (taskList.get(position).getAction() == TaskItem.DELIMITER) { //разделитель определяется по действию элемента списка
            holder.mTaskName.setText("");
            holder.mTaskName.setVisibility(View.INVISIBLE);
            holder.mTaskImage.setVisibility(View.INVISIBLE);
        } else {
            holder.mTaskName.setText(taskList.get(position).getText());
            holder.mTaskImage.setImageResource(taskList.get(position).getImage());
            // a holder last bound to a delimiter comes back hidden
            holder.mTaskName.setVisibility(View.VISIBLE);
            holder.mTaskImage.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return taskList.size();

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTaskName;
        public ImageView mTaskImage;

        public ViewHolder(View v) {
            super(v);
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is being
            // updated; only single clicks are wired here, not long clicks.
            v.setOnClickListener(view -> clickListener.onItemClick(getAdapterPosition(), view));
        }
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

}
