/*
 * Backs a grid of remotes in which each cell shows a rounded badge made from the remote's ID, the
 * remote's name and a selection checkbox. Selection is held in three maps (one keyed by Remote,
 * two keyed by the ID parsed as a long) and in each Remote's own checked flag. getView reads this
 * state to set the checkbox, and the checkbox listener writes it and reports each change to
 * ExportActivity. removeFromList clears one ID from this state and redraws the grid.
 */
package ir.nortatix.iremote.controller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Remote;
import ir.nortatix.iremote.controller.activity.ExportActivity;

import java.util.HashMap;
import java.util.List;

public class AdapterRemoteGrid extends BaseAdapter {

    // Declare Variables
    private Context context;
   private List<Remote> remoteList;

    /**
     * Keyed by the Remote object itself, so lookups depend on how Remote compares instances.
     */
    HashMap<Remote, Boolean> remoteSelectMap = new HashMap<>();
    /**
     * Written both when a row is drawn and when its box is toggled, so it also picks up remotes
     * that were already flagged as checked.
     */
    HashMap<Long, Remote> selectedRemote = new HashMap<>();
    /**
     * Only the checkbox listener and removeFromList touch this map.
     */
    HashMap<Long, Boolean> checkedMap = new HashMap<>();
    final ExportActivity exportActivity ;

    public AdapterRemoteGrid(Context context, List<Remote> remoteList) {
        this.context = context;
        this.remoteList = remoteList;
        // Read once at construction; every use in the listener checks it for null first.
        this.exportActivity = ExportActivity.instance();
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of failing.
        return remoteList != null ? remoteList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // For a position at or past the end, this returns the boxed Integer 0 instead of a Remote.
        if (remoteList != null && remoteList.size() > position)
            return remoteList.get(position);
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // The ID string is parsed as a long, so "42" gives 42; an ID that is not numeric throws
        // NumberFormatException.
        return remoteList.size() > 0 ? Long.valueOf(remoteList.get(position).getRemoteID().toString()) : 0;
    }

    /**
     * Returns the Remote that was selected under this ID, or null if none was. In that case only
     * checkedMap is cleared, and the Remote keeps its flag.
     */
    public Remote removeFromList(long ID) {
        checkedMap.remove(ID);
        Remote remote = selectedRemote.remove(ID);
        if (remote != null) {
            remote.setChecked(false);
            remoteSelectMap.remove(remote);
        }
        notifyDataSetChanged();
        return remote;
    }

    class ViewHolder {
        CheckBox chkIsRemoteSelect;
        ImageView imgRemoteImage;
        TextView txtRemoteName;
    }



    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row view is inflated on every call and replaces the convertView that was passed
        // in, so row views are not reused.
        final Remote remote = remoteList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder = new ViewHolder();

        convertView = inflater.inflate(R.layout.second_wizard_sendfile_second_contacts_grid_view_item, null);
        holder.imgRemoteImage = convertView.findViewById(R.id.grid_item_image);
        holder.txtRemoteName = convertView.findViewById(R.id.txtGroupName);

        convertView.setTag(holder);
        holder.chkIsRemoteSelect = convertView.findViewById(R.id.chkGroupSelect);

        // The badge text is the upper-cased remote ID on black, with a corner radius of 25.
        TextDrawable drawable = TextDrawable.builder()
                .buildRoundRect(remote.getRemoteID().toUpperCase(), Color.parseColor("#000000"), 25);

        holder.imgRemoteImage.setImageDrawable(drawable);


        holder.txtRemoteName.setText(remote.getRemoteName());

        // Set value of the currently selected position to the checkbox to it's state
        if (!remote.isChecked()) {
            // remoteSelectMap is consulted only when the Remote's own flag is false; a set flag
            // always shows the box as checked.
            Boolean isSelected = remoteSelectMap.get(remote);
            if (isSelected != null && isSelected) {
                holder.chkIsRemoteSelect.setChecked(true);
                selectedRemote.put(Long.valueOf(remote.getRemoteID()), remote);
            } else {
                holder.chkIsRemoteSelect.setChecked(false);
                selectedRemote.remove(Long.valueOf(remote.getRemoteID()));
            }

        } else {
            holder.chkIsRemoteSelect.setChecked(true);
            selectedRemote.put(Long.valueOf(remote.getRemoteID()), remote);
        }


        // Checkbox Click Listener
        holder.chkIsRemoteSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The listener is attached after the initial setChecked above, so drawing a row
                // does not fire it. Only user toggles update the maps and the flag and notify
                // ExportActivity.
                if (isChecked) {
                    checkedMap.put(Long.valueOf(remote.getRemoteID()), true);
                    remote.setChecked(true);
                    remoteSelectMap.put(remote, true);
                    selectedRemote.put(Long.valueOf(remote.getRemoteID()), remote);

                    if (exportActivity != null)
                        exportActivity.setTag(remote, true);

                } else {
                    // Remove from check map if found
                    selectedRemote.remove(Long.valueOf(remote.getRemoteID()));
                    checkedMap.remove(Long.valueOf(remote.getRemoteID()));
                    remote.setChecked(false);
                    remoteSelectMap.remove(remote);

                    if (exportActivity != null)
                        exportActivity.setTag(remote, false);
                }
            }
        });

        // The holder is stored as the tag, but getView never reads it back.
        return convertView;
    }

}
