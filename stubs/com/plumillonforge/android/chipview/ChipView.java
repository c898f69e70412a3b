/*
 * Small working replacement for the ChipView library, which no registry serves. Written from the
 * app's calls only: setAdapter, setChipBackgroundColor, setChipList, setOnChipClickListener.
 */
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one view per chip, inflated from the adapter's layout, in rows that wrap to the view's
 * width. The chip's text goes into the layout's TextView with the id android.R.id.text1, if it
 * has one; then the adapter's onLayout binds the rest. A tap on a chip goes to the listener.
 */
public class ChipView extends ViewGroup {
    private ChipViewAdapter adapter;
    private List<Chip> chipList = new ArrayList<>();
    private int chipBackgroundColor;
    private OnChipClickListener onChipClickListener;
    private final int spacing;
    private final float cornerRadius;

    public ChipView(Context context) {
        this(context, null);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        spacing = (int) (4 * density);
        cornerRadius = 16 * density;
    }

    public void setAdapter(ChipViewAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setChipBackgroundColor(int color) {
        chipBackgroundColor = color;
        refresh();
    }

    public void setChipList(List<Chip> chipList) {
        this.chipList = chipList;
        refresh();
    }

    public void setOnChipClickListener(OnChipClickListener onChipClickListener) {
        this.onChipClickListener = onChipClickListener;
    }

    private void refresh() {
        removeAllViews();
        if (adapter == null)
            return;
        adapter.setChipList(chipList);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            final Chip chip = adapter.getChip(i);
            View view = inflater.inflate(adapter.getLayoutRes(i), this, false);
            View text = view.findViewById(android.R.id.text1);
            if (text instanceof TextView)
                ((TextView) text).setText(chip.getText());
            if (adapter.getBackgroundRes(i) != 0)
                view.setBackgroundResource(adapter.getBackgroundRes(i));
            else
                view.setBackground(background(i));
            adapter.onLayout(view, i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChipClickListener != null)
                        onChipClickListener.onChipClick(chip);
                }
            });
            addView(view);
        }
    }

    private Drawable background(int position) {
        int color = adapter.getBackgroundColor(position);
        Drawable normal = rounded(color != 0 ? color : chipBackgroundColor);
        int selected = adapter.getBackgroundColorSelected(position);
        if (selected == 0)
            return normal;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, rounded(selected));
        states.addState(new int[]{}, normal);
        return states;
    }

    private Drawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
