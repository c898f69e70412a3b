/*
 * Lists Wi-Fi networks in a RecyclerView, with each row showing the network name and a wifi icon
 * coloured by the network's level. Taps on a row pass the Wifies item to OnItemClickListener. The
 * level bands and colours are the same as in the server list.
 */
package ir.nortatix.iremote.controller.adapter;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Wifies;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;

import java.util.List;

public class AdapterWifiList extends RecyclerView.Adapter<AdapterWifiList.MyViewHolder> {

    /**
     * Kept as given by the caller; getItemCount assumes it is non-null.
     */
    private List<Wifies> wifiesList;
    private OnItemClickListener listener;

    public AdapterWifiList(List<Wifies> wifiesList, OnItemClickListener listener) {
        this.wifiesList = wifiesList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtWifiName;
        public LinearLayout linearWifies;
        public ImageView imgWifi;

        public MyViewHolder(View view) {
            super(view);
            txtWifiName =  view.findViewById(R.id.txtWifiName);
            linearWifies = view.findViewById(R.id.linearWifies);
            imgWifi = view.findViewById(R.id.imgWifi);
            // The typeface is set once per holder, since holders are reused.
            txtWifiName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        }

        /**
         * Each bind replaces the row listener, so a reused holder reports the network it currently
         * shows.
         */
        public void bind(final Wifies item, final OnItemClickListener listener) {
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
                .inflate(R.layout.item_wifi_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Wifies wifi = wifiesList.get(position);
        holder.txtWifiName.setText(wifi.getWifiName());

        // With level 3 the yellow icon is chosen; 5 gives green and 0 gives red. A level outside
        // 0–5 matches no branch and leaves the previous background on a reused row.
        final int level = wifiesList.get(position).getWifiLevel();

        if (level >= 4 && level <= 5) {
            Log.i("mammad", wifiesList.get(position).getWifiName() + "level is : " + level);
            // Devices below API 16 lack setBackground and fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                holder.imgWifi.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_green));
            else
                holder.imgWifi.setBackground(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_green));


        } else if (level >= 2 && level <= 3) {
            Log.i("mammad", wifiesList.get(position).getWifiName() + "level is : " + level);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                holder.imgWifi.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_yellow));
            else
                holder.imgWifi.setBackground(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_yellow));

        } else if (level >= 0 && level <= 1) {
            Log.i("mammad", wifiesList.get(position).getWifiName() + "level is : " + level);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                holder.imgWifi.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_red));
            else
                holder.imgWifi.setBackground(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_red));
        }

        // Attaches the tap listener for the network at this position.
        holder.bind(wifiesList.get(position),listener);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so changes show only after the adapter is
        // notified.
        return wifiesList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Wifies item);
    }

}
