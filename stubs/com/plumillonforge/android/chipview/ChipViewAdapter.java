/*
 * Small working replacement for the ChipView library, which no registry serves. Written from the
 * app's calls only: what a ChipView asks of each chip (layout, background, extra binding), and the
 * chips themselves, handed over by ChipView.setChipList.
 */
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ChipViewAdapter {
    private final Context context;
    private List<Chip> chipList = new ArrayList<>();

    public ChipViewAdapter(Context context) {
        this.context = context;
    }

    /** The layout inflated for the chip at this position. */
    public abstract int getLayoutRes(int position);

    /** The chip's colour; 0 leaves the ChipView's chip background colour. */
    public abstract int getBackgroundColor(int position);

    /** The chip's colour while pressed; 0 for none. */
    public abstract int getBackgroundColorSelected(int position);

    /** A drawable resource for the chip's background, used instead of the colours; 0 for none. */
    public abstract int getBackgroundRes(int position);

    /** Binds the chip's inflated view, after ChipView has set its text. */
    public abstract void onLayout(View view, int position);

    public Chip getChip(int position) {
        return chipList.get(position);
    }

    public int getCount() {
        return chipList.size();
    }

    public int getColor(int colorRes) {
        return context.getColor(colorRes);
    }

    void setChipList(List<Chip> chipList) {
        this.chipList = chipList;
    }
}
