package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.view.MenuItem;

/**
 * Stand-in for SherlockNavigationDrawer's toggle (not on any registry). On the API levels run here
 * ActionBarSherlock uses the native action bar, which the support toggle already drives; this adds
 * the ActionBarSherlock-typed menu handling.
 */
public class SherlockActionBarDrawerToggle extends ActionBarDrawerToggle {

    private final DrawerLayout mDrawerLayout;

    public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        mDrawerLayout = drawerLayout;
    }

    /**
     * A tap on the home icon, while the drawer indicator shows, opens or closes the drawer and
     * consumes the event.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && isDrawerIndicatorEnabled()) {
            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }
}
