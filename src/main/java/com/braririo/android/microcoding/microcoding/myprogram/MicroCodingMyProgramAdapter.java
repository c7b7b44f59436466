/*
 * Lists saved programs as cards and turns taps into ProgramActionListener calls. onBindViewHolder
 * writes each program's name and icon index into view tags and points every button at this
 * adapter. onClick reads those tags back by view id and reports one of three actions: open as 0
 * with the icon index, delete as 1 after confirmation, or upload as 2 with -1 as the icon. Delete
 * first shows an overlay in the row, and only its yes button reports the action.
 * resolveImageResIds reads resources through the context saved in onCreateViewHolder, so icons
 * resolve only after a holder has been created.
 */
package com.braririo.android.microcoding.microcoding.myprogram;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.model.MCProgram;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MicroCodingMyProgramAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final String TAG = MicroCodingMyProgramAdapter.class.getName();

    private Context context;
    private List<MCProgram> programs = new ArrayList<>();

    private ProgramActionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,"onCreateViewHolder parent:" + parent + " viewType:" +  viewType);
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mc_my_program, parent, false);
        ListItemViewHolder viewHolder = new ListItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.d(TAG,"viewHolder.itemView:" + viewHolder.itemView);
        ListItemViewHolder holder = (ListItemViewHolder) viewHolder;
        MCProgram item = getProgram(position);

        holder.mName.setText(item.getName());
        holder.mItemLayout.setOnClickListener(this);
        // The card carries two tags: the program name under the card key and the icon index under
        // the image key. onClick reads both for the open action.
        holder.mItemLayout.setTag(R.id.mc_my_program_item_card, item.getName());
        holder.mItemLayout.setTag(R.id.mc_my_program_image, item.getIconIndex());

        holder.mUpload.setTag(R.id.mc_my_program_item_card, item.getName());
        holder.mUpload.setOnClickListener(this);

        holder.mDelete.setOnClickListener(this);

        // The overlay is hidden on every bind because holders are reused; otherwise a reused row
        // could keep an overlay opened for another program.
        holder.mLayoutDelete.setVisibility(View.GONE);
        holder.mLayoutDelete.setOnClickListener(this);
        holder.mCiDeleteNo.setOnClickListener(this);
        holder.mCiDeleteYes.setOnClickListener(this);
        holder.mCiDeleteYes.setTag(R.id.mc_my_program_item_card, item.getName());

        // Re-reads the icon array from resources on every bind. iconIndex must be within that
        // array's length, or indexing throws.
        holder.mImage.setImageResource(getImageResIds(R.array.img_mc_program_choice_new)[item.getIconIndex()]);

    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public MCProgram getProgram(final int pos) {
        return programs.get(pos);
    }

    /**
     * Appends without removing old items, so a caller that wants to replace the list calls clear
     * first.
     */
    public void addPrograms(Collection<? extends MCProgram> data) {
        Log.d(TAG, "addDataAll: data:" + data);
        programs.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Clean all items in recycle view adapter.
     */
    public void clear() {
        // Notifies only when there is something to remove; for example, 5 items give
        // notifyItemRangeRemoved(0, 5).
        if (programs.size() > 0) {
            Log.d(TAG,"clear");
            int size = programs.size();
            programs.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Sets the listener to receive events about item selection.
     */
    public void setListener(ProgramActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored, including delete, so no overlay appears.
        if (listener != null) {
            Log.d(TAG,"onClick v:" + v);

            switch (v.getId()) {
                case R.id.mc_my_program_item_layout:
                    listener.onProgramAction((String) v.getTag(R.id.mc_my_program_item_card), 0,
                            (Integer) v.getTag(R.id.mc_my_program_image));
                    break;
                case R.id.mc_my_program_delete:
                    (((View)v.getParent().getParent()).findViewById(R.id.layout_delete)).setVisibility(View.VISIBLE);
                    break;
                case R.id.mc_my_program_upload:
                    listener.onProgramAction((String) v.getTag(R.id.mc_my_program_item_card), 2, -1);
                    break;
                case R.id.mc_my_program_delete_yes:
                    (((View)v.getParent().getParent()).findViewById(R.id.layout_delete)).setVisibility(View.GONE);
                    // The yes button's tag holds the program name set in onBindViewHolder. The
                    // overlay is hidden before the listener runs.
                    listener.onProgramAction((String) v.getTag(R.id.mc_my_program_item_card), 1, -1);
                    break;
                case R.id.mc_my_program_delete_no:
                    (((View)v.getParent().getParent()).findViewById(R.id.layout_delete)).setVisibility(View.GONE);
                    break;
            }
        }
    }

    public static class ListItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mc_my_program_item_layout)
        RelativeLayout mItemLayout;
        @BindView(R.id.mc_my_program_image)
        CircleImageView mImage;
        @BindView(R.id.mc_my_program_name)
        TextView mName;
        @BindView(R.id.mc_my_program_upload)
        Button mUpload;
        @BindView(R.id.mc_my_program_delete)
        Button mDelete;
        @BindView(R.id.layout_delete)
        RelativeLayout mLayoutDelete;
        @BindView(R.id.mc_my_program_delete_no)
        Button mCiDeleteNo;
        @BindView(R.id.mc_my_program_delete_yes)
        Button mCiDeleteYes;

        ListItemViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ListItemViewHolder");
            ButterKnife.bind(this, itemView);
        }

    }

    public int[] getImageResIds(int resArray) {
        return resolveImageResIds(resArray);
    }

    private int[] resolveImageResIds(int resArray) {
        // 0 is not a valid resource id, so it returns null without reading resources.
        if (resArray == 0) return null;
        TypedArray ar = context.getResources().obtainTypedArray(resArray);
        int[] resIds = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            // Entries that are not resources come out as 0. For example, an array of 6 drawables
            // gives an int[6]. The TypedArray is recycled once reading is done.
            resIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        return resIds;
    }
}
