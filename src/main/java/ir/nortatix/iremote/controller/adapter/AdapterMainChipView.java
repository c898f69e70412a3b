/*
 * Supplies ChipView with the look of each Tag chip: the chip_close_gray layout, a blue_m
 * background and an icon drawn in onLayout. The icon is a rounded square with the tag's first
 * character on a gray background, placed in imgCircleName. The selected colour and background
 * resource are both returned as 0.
 */
package ir.nortatix.iremote.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.plumillonforge.android.chipview.ChipViewAdapter;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Tag;

public class AdapterMainChipView extends ChipViewAdapter {

    Context ctx;

    public AdapterMainChipView(Context context) {
        super(context);
        ctx = context;
    }

    @Override
    public int getLayoutRes(int position) {

        return R.layout.chip_close_gray;

    }

    @Override
    public int getBackgroundColor(int position) {

         return getColor(R.color.blue_m);

    }

    @Override
    public int getBackgroundColorSelected(int position) {

        return 0;

    }

    @Override
    public void onLayout(View view, int position) {

        Tag chip = (Tag) getChip(position);

        // Uses the first character of the tag text as the label, with corner radius 60.
        TextDrawable d = TextDrawable.builder().buildRoundRect(chip.getText().substring(0,1), Color.parseColor("#595856"), 60);

        ((ImageView) view.findViewById(R.id.imgCircleName)).setImageDrawable(d);

    }

    @Override
    public int getBackgroundRes(int position) {

        return 0;

    }


}
