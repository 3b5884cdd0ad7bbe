/*
 * Inflates menus and tints each top-level item's icon with the action bar title's text colour. The
 * constructor finds that colour by following the theme's actionBarStyle to its titleTextStyle and
 * reading that style's textColor.
 */
package com.dranolix.tovility.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dranolix.tovility.R;

public class TintedMenuInflater {
    private int					mTintColour;
    private MenuInflater		mInflater;
    public  TintedMenuInflater(Context pContext) {
        this(pContext, new MenuInflater(pContext));
    }

    public TintedMenuInflater(Context pContext, MenuInflater pInflater) {
        mInflater = pInflater;

        // Each lookup falls back to 0 when the attribute is missing, and that 0 is passed on as
        // the style id for the next lookup.
        TypedArray actionBarStyle = pContext.obtainStyledAttributes(new int[] { R.attr.actionBarStyle });
        int actionBarStyleId      = actionBarStyle.getResourceId(0, 0);
        actionBarStyle.recycle();

        TypedArray actionBarTitleStyle = pContext.obtainStyledAttributes(actionBarStyleId, new int[] { R.attr.titleTextStyle });
        int actionBarTitleStyleId      = actionBarTitleStyle.getResourceId(0, 0);
        actionBarTitleStyle.recycle();

        TypedArray textAppearance = pContext.obtainStyledAttributes(actionBarTitleStyleId, new int[] { android.R.attr.textColor });
        // A missing textColor yields 0, which is fully transparent black; multiplied into an icon,
        // it makes the icon invisible.
        mTintColour               = textAppearance.getColor(0, 0);
        textAppearance.recycle();
    }

    public void inflate(int pRes, Menu pMenu) {
        mInflater.inflate(pRes, pMenu);
        // Only the menu's direct items are visited; icons inside submenus are left untinted.
        for (int i = 0; i < pMenu.size(); ++i) {
            tintItem(pMenu.getItem(i));
        }
    }

    public void tintItem(MenuItem pItem) {
        Drawable icon = pItem.getIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the filter does not spread to other uses of
            // the same drawable.
            icon.mutate().setColorFilter(mTintColour, PorterDuff.Mode.MULTIPLY);
        }
    }
}
