/*
 * Fills a RecyclerView with remote names. Tapping a row passes that Remote to the supplied
 * OnItemClickListener. Tapping the edit icon opens EditRemoteActivity with the remote's name and
 * id in a Bundle and then finishes the host activity. One timestamp, shared by every row,
 * throttles these edit taps.
 */
package ir.nortatix.iremote.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Remote;
import ir.nortatix.iremote.controller.activity.EditRemoteActivity;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;

import java.util.List;

public class AdapterRemotesList extends RecyclerView.Adapter<AdapterRemotesList.MyViewHolder> {
    Context ctx;

    private List<Remote> remoteList;
    private OnItemClickListener listener;

    /**
     * Zero until the first accepted edit tap; it is updated only when a tap gets through.
     */
    private long myLastClickTime = 0;

    public AdapterRemotesList(Context ctx, List<Remote> remoteList, OnItemClickListener listener) {
        this.ctx = ctx;
        this.remoteList = remoteList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtRemoteName;
        public LinearLayout linearRemote;
        public ImageView imgEditRemote;

        public MyViewHolder(View view) {
            super(view);
            txtRemoteName = view.findViewById(R.id.txtRemoteName);
            linearRemote = view.findViewById(R.id.linearRemote);
            imgEditRemote = view.findViewById(R.id.imgEditRemote);

            // The font is set once per holder, since a holder is reused across many bindings.
            txtRemoteName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        }

        /**
         * Each bind replaces the click listener, so a reused holder reports the item it currently
         * shows.
         */
        public void bind(final Remote item, final OnItemClickListener listener) {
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
                .inflate(R.layout.item_remote_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Remote remote = remoteList.get(position);
        holder.txtRemoteName.setText(remote.getRemoteName());
        holder.bind(remoteList.get(position), listener);

        // Made again on each bind so that it captures the Remote at this position.
        holder.imgEditRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkLastClickTimeStatus returns true the tap is dropped and the timestamp
                // is left as it is.
                if(Utility.getInstance().checkLastClickTimeStatus(myLastClickTime)){
                    return;
                }
                myLastClickTime = SystemClock.elapsedRealtime();

                Bundle bundle = new Bundle();
                // The name is read back from the row's TextView, which was set from getRemoteName
                // during this bind; the id comes from getId.
                bundle.putString("RemoteName",holder.txtRemoteName.getText().toString());
                bundle.putString("RemoteId", remote.getId());
                // Starts the activity from the application context, then casts ctx to Activity to
                // finish it, so ctx must be an Activity.
                Utility.getInstance().goToNewClass(MyApplication.mContext,EditRemoteActivity.class,bundle,false,true);

                ((Activity) ctx).finish();
            }
        });


    }

    @Override
    public int getItemCount() {
        // Unlike the grid adapter, this assumes the list is non-null.
        return remoteList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Remote item);
    }

}
