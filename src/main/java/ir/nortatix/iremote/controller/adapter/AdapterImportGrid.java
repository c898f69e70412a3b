/*
 * Shows Import items as square cells holding a remote name and a key count. onCreateViewHolder
 * sets the shared width field to half the screen width, and onBindViewHolder uses it for both
 * sides of each cell. Positions 1, 2, 5 and 6 get the itemBack colour and all others get
 * background; in a two-column layout this forms a checkerboard over the first four rows.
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
import ir.nortatix.iremote.base_object.Import;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;

import java.util.List;

public class AdapterImportGrid extends RecyclerView.Adapter<AdapterImportGrid.MyViewHolder> {

    private List<Import> importList;
    /**
     * Half the display width in pixels (for example 1080 → 540). It is set when the first holder
     * is created, which happens before any bind reads it.
     */
    int width;

    public AdapterImportGrid(List<Import> importList) {
        this.importList = importList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtRemoteName, txtKeyCount;

        public LinearLayout linearImport;

        public MyViewHolder(View view) {
            super(view);

            txtRemoteName = view.findViewById(R.id.txtRemoteName);
            txtKeyCount = view.findViewById(R.id.txtKeyCount);
            linearImport = view.findViewById(R.id.linearImport);

            txtRemoteName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
            txtKeyCount.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_import_file, parent, false);

        width = MyApplication.mContext.getResources().getDisplayMetrics().widthPixels / 2;

        itemView.setMinimumWidth(width);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Import myImport = importList.get(position);

        holder.txtRemoteName.setText(myImport.getRemoteName());
        // String.valueOf matters here, because setText with a bare int would treat the count as a
        // string resource id.
        holder.txtKeyCount.setText(String.valueOf(myImport.getKeyCount()));

        // Writes into the row's existing layout params so the cell is width by width, a square.
        holder.linearImport.getLayoutParams().width = width;
        holder.linearImport.getLayoutParams().height = width;

        // Only these four positions get the alternate colour; every position from 7 on uses the
        // default background.
        if (position == 1 || position == 2 || position == 5 || position == 6) {

            holder.linearImport.setBackgroundColor(ContextCompat.getColor(MyApplication.mContext, R.color.itemBack));

        }
        else {

            holder.linearImport.setBackgroundColor(ContextCompat.getColor(MyApplication.mContext, R.color.background));

        }

    }

    @Override
    public int getItemCount() {
        return importList.size();
    }

}
