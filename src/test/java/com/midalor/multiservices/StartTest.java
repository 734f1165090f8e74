package com.midalor.multiservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.midalor.multiservices.adapters.ProductAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppHost {

    @Test
    public void startShowsHomeWithSliderNoticeAndProductsForAVisitor() {
        launch();
        RecyclerView grid = productGrid();
        assertEquals(View.VISIBLE, view(R.id.notice_layout).getVisibility());
        assertEquals(ProductAdapter.HEADER_VIEW, grid.getAdapter().getItemViewType(0));
        assertEquals(21, grid.getAdapter().getItemCount()); // header and the first page of 20

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_home).isVisible());
        assertFalse(drawer.findItem(R.id.nav_dashboard).isVisible());
        assertFalse(drawer.findItem(R.id.nav_logout).isVisible());
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(options.findItem(R.id.action_login).isVisible());
        assertFalse(options.findItem(R.id.action_logout).isVisible());
        Dialog dialog = ShadowDialog.getLatestDialog(); // the progress dialog, gone; no other
        assertTrue(dialog == null || !dialog.isShowing());
    }
}
