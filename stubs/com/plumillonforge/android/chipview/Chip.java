/*
 * Small working replacement for the ChipView library, which no registry serves. Written from the
 * app's calls only: an item shown as one chip, labelled by getText().
 */
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}
