/*
 * Shows Key items as square grid cells with a name and a record/play label, and reports taps to a
 * caller-supplied listener. As in the import grid, the cell side is half the screen width,
 * computed in onCreateViewHolder and reused in onBindViewHolder, and positions 1, 2, 5 and 6 get
 * the alternate colour. Each bind attaches a fresh click listener to the holder's root view for
 * the current item, so a recycled holder reports the key it currently shows.
 */
package ir.nortatix.iremote.controller.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Key;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;

import java.util.List;

public class AdapterKeysGrid extends RecyclerView.Adapter<AdapterKeysGrid.MyViewHolder> {

    private List<Key> keyList;
    private OnItemClickListener listener;
    /**
     * Half the display width in pixels, set in onCreateViewHolder before any bind uses it for the
     * square cell size.
     */
    int width;

    public AdapterKeysGrid(List<Key> keyList, OnItemClickListener lis) {

        this.keyList = keyList;

        listener = lis;

        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtKeyName, txtNotRecorded;

        public LinearLayout linearKey;


        public MyViewHolder(View view) {

            super(view);

            txtKeyName = view.findViewById(R.id.txtKeyName);
            txtNotRecorded = view.findViewById(R.id.txtNotRecorded);
            linearKey = view.findViewById(R.id.linearKey);

            txtKeyName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        }

        /**
         * Replaces any earlier click listener on the row, so a tap passes the key from the most
         * recent bind.
         */
        public void bind(final Key item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_keys_grid, parent, false);

        // For example, a 1080-pixel-wide screen gives 540-pixel square cells.
        width = MyApplication.mContext.getResources().getDisplayMetrics().widthPixels / 2;

        itemView.setMinimumWidth(width);
        
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Key key = keyList.get(position);

        holder.txtKeyName.setText(key.getKeyName());

        holder.linearKey.getLayoutParams().width = width;
        holder.linearKey.getLayoutParams().height = width;

        if (position == 1 || position == 2 || position == 5 || position == 6) {

            holder.linearKey.setBackgroundColor(ContextCompat.getColor(MyApplication.mContext, R.color.itemBack));

        }
        else {

            holder.linearKey.setBackgroundColor(ContextCompat.getColor(MyApplication.mContext, R.color.background));

        }

        // A status string of exactly "0" shows the record label in red; any other value, such as
        // "1", shows the play label in green.
        if (keyList.get(position).getStatus().equals("0")) {

            holder.txtNotRecorded.setText(R.string.record);
            holder.txtNotRecorded.setTextColor(ContextCompat.getColor(MyApplication.mContext, R.color.red));

        }
        else {

            holder.txtNotRecorded.setText(R.string.play);
            holder.txtNotRecorded.setTextColor(ContextCompat.getColor(MyApplication.mContext, R.color.green));

        }

        holder.bind(keyList.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return keyList.size();
    }

    public interface OnItemClickListener {

        void onItemClick(Key item);
    }

}
