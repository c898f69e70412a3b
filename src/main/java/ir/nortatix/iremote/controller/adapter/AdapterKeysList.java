/*
 * Shows Key names as editable rows and writes every edit straight back into the matching Key
 * object in the list the caller passed in. The caller can therefore read the edited names from its
 * own list without asking the adapter. setError lets the caller mark one row's name field with an
 * error message.
 */
package ir.nortatix.iremote.controller.adapter;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Key;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;

import java.util.List;

public class AdapterKeysList extends RecyclerView.Adapter<AdapterKeysList.MyViewHolder> {

    private List<Key> keyList;

    public AdapterKeysList(List<Key> keyList) {
        this.keyList = keyList;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public EditText edtKeyName;
        public LinearLayout linearKeys;

        private TextInputLayout inputLayoutKeyName;

        public MyViewHolder(View view) {
            super(view);

            edtKeyName = view.findViewById(R.id.edtKeyName);
            linearKeys = view.findViewById(R.id.linearKeys);
            inputLayoutKeyName = view.findViewById(R.id.inputLayoutKeyName);

            edtKeyName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
            inputLayoutKeyName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_keys_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Key key = keyList.get(position);

        // Holders are not reused, so each EditText keeps only its own text watcher
        holder.setIsRecyclable(false);

        // The text is set before the watcher is attached, so filling in the initial name does not
        // trigger a write back into the key.
        holder.edtKeyName.setText(key.getKeyName());

        holder.edtKeyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke replaces the key's whole name with the field's current text.
                key.setKeyName(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return keyList.size();
    }

    /**
     * Expects a row view inflated from item_keys_list. The error shows on the EditText itself, not
     * on its TextInputLayout.
     */
    public void setError(View view, String str) {

        EditText editText = view.findViewById(R.id.edtKeyName);

        editText.setError(str);

    }

}
