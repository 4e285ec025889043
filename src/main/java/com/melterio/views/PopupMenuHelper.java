/*
 * Shows a popup menu anchored to a view using the support library's MenuBuilder and
 * MenuPopupHelper, with icons forced visible. Callers fill getMenu(), for example through
 * getMenuInflater(), then call showMenu(). This object is registered as callback on both the menu
 * and the popup, so item clicks go to the MenuItemClickListener and closing goes to the
 * MenuDismissCallback. Submenus open as separate popups on the same anchor.
 */
package com.melterio.views;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenuHelper implements MenuBuilder.Callback, MenuPresenter.Callback {

    private MenuBuilder menu;
    private Context context;
    private MenuPopupHelper menuPopup;
    private MenuDismissCallback dismissCallback;
    private MenuItemClickListener itemClickListener;
    private View anchor;

    public PopupMenuHelper(Context context, View anchor) {
        this.context = context;
        this.menu = new MenuBuilder(context);
        menu.setCallback(this);
        this.anchor = anchor;
        this.menuPopup = new MenuPopupHelper(context, menu, anchor);
        menuPopup.setPresenterCallback(this);
        menuPopup.setForceShowIcon(true);
    }

    public Menu getMenu() {
        return this.menu;
    }

    public interface MenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface MenuDismissCallback {
        void onMenuDismissed(PopupMenuHelper menuHelper);
    }

    @Override
    public void onCloseMenu(MenuBuilder closedMenu, boolean allMenusAreClosing) {
        if (this.dismissCallback != null) {
            this.dismissCallback.onMenuDismissed(this);
        }
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // A null submenu is reported unhandled; one with no visible items is reported handled
        // without showing anything.
        if (subMenu == null) {
            return false;
        }
        if (!subMenu.hasVisibleItems()) {
            return true;
        }
        new MenuPopupHelper(this.context, subMenu, this.anchor).show();
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
        // Without a listener, the selection is reported as unhandled.
        if (this.itemClickListener != null) {
            return this.itemClickListener.onMenuItemClick(item);
        }
        return false;
    }

    public MenuInflater getMenuInflater() {
        // A new inflater is created on each call, bound to the helper's context.
        return new SupportMenuInflater(this.context);
    }

    @Override
    public void onMenuModeChange(MenuBuilder builder) {
    }

    /**
     * The popup shows the menu as it stands at this moment, so items are added before this call.
     */
    public void showMenu() {
        this.menuPopup.show();
    }
}
