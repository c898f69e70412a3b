/*
 * Lists saved servers in a RecyclerView. Each row shows the server name, a wifi icon coloured by
 * the server's level, and a status icon that is shown only when the stored second password can be
 * decrypted. A row tap and a tap on the edit icon go to the two methods of OnItemClickListener,
 * which receive the bound Server.
 */
package ir.nortatix.iremote.controller.adapter;

import android.content.BroadcastReceiver;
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

import com.scottyab.aescrypt.AESCrypt;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Server;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;

import java.security.GeneralSecurityException;
import java.util.List;

public class AdapterServersList extends RecyclerView.Adapter<AdapterServersList.MyViewHolder> {

    private List<Server> serverList;
    private List<Servers> serversInfo;


    private OnItemClickListener listener;

    private long myLastClickTime = 0;
    private String ssid;
    MainActivity mainActivity;
    int ssidID;
    /**
     * Passed to AESCrypt.decrypt as the passphrase, with the server's stored second password as
     * the encrypted text.
     */
    private String message = "password";
    private BroadcastReceiver result;
    public AdapterServersList(MainActivity mainActivity, List<Server> serverList, OnItemClickListener listener) {

        this.serverList = serverList;
        this.listener = listener;
        this.mainActivity = mainActivity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtServerName;
        public LinearLayout linearServers;
        public ImageView imgEditServer;
        public ImageView imgWifi, imgStatus;

        public MyViewHolder(View view) {
            super(view);
            txtServerName = view.findViewById(R.id.txtServerName);
            linearServers = view.findViewById(R.id.linearServers);

            imgEditServer = view.findViewById(R.id.imgEditServer);
            imgWifi = view.findViewById(R.id.imgWifi);
            imgStatus = view.findViewById(R.id.imgStatus);

            // The typeface is applied once when the holder is created, not on every bind.
            txtServerName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        }

        /**
         * Both listeners are replaced on each bind, so a reused holder reports its current Server
         * for taps and for edits.
         */
        public void bind(final Server item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            imgEditServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemEdit(item);
                }
            });

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_servers_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Server server = serverList.get(position);
        holder.txtServerName.setText(server.getServerName());


        // Levels 4–5 map to green, 2–3 to yellow and 0–1 to red. Any other value, such as 6 or -1,
        // leaves the background as it was, so a reused row keeps its previous icon.
        final int level = serverList.get(position).getServerLevel();

        if (level >= 4 && level <= 5) {
            Log.i("mammad", serverList.get(position).getWifiName() + "level is : " + level);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                holder.imgWifi.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_green));
            else
                holder.imgWifi.setBackground(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_green));


        } else if (level >= 2 && level <= 3) {
            Log.i("mammad", serverList.get(position).getWifiName() + "level is : " + level);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                holder.imgWifi.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_yellow));
            else
                holder.imgWifi.setBackground(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_yellow));

        } else if (level >= 0 && level <= 1) {
            Log.i("mammad", serverList.get(position).getWifiName() + "level is : " + level);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                holder.imgWifi.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_red));
            else
                holder.imgWifi.setBackground(ContextCompat.getDrawable(MyApplication.mContext,R.mipmap.ic_wifi_red));
        }

        // Stays null unless decryption succeeds.
        String decryptedMessage = null;

        try {
            // A null second password skips decryption. A GeneralSecurityException is caught and
            // logged, leaving null, so a wrong passphrase or bad data hides the status icon.
            if (server.getSecondPassword()!=null)
                decryptedMessage = AESCrypt.decrypt(message, server.getSecondPassword());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // Visibility is set in both branches because a reused holder could otherwise keep the
        // previous row's state.
        if (decryptedMessage != null)
            holder.imgStatus.setVisibility(View.VISIBLE);
        else
            holder.imgStatus.setVisibility(View.GONE);




        // Binding last attaches the listeners to the Server at this position.
        holder.bind(serverList.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return serverList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Server item);

        void onItemEdit(Server item);
    }

}
