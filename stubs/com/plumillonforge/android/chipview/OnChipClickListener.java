/*
 * Small working replacement for the ChipView library, which no registry serves. Written from the
 * app's calls only: told which chip of a ChipView was tapped.
 */
package com.plumillonforge.android.chipview;

public interface OnChipClickListener {
    void onChipClick(Chip chip);
}
