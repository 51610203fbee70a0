/*
 * Robolectric tests of the product catalogue screen on synced data. They cover browsing the group
 * tree, switching price lists and filter modes, and searching. They also check that use before the
 * database service binds does not crash, and that a long press opens a product's detail page. Rows
 * are read through the screen's adapter rec and compared as a compact TYPE:NAME; string built by
 * names.
 */
package com.pelrerix.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.resada.InventoryDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    final Phone phone = new Phone();

    /**
     * Clicks the first row whose VNAME equals name exactly, and fails the test when no row
     * matches.
     */
    static void open(NsiProductActivity screen, String name) {
        ListView list = screen.findViewById(R.id.ordDet_list);
        for (int i = 0; i < screen.rec.getCount(); i++) {
            if (screen.rec.getItem(i).getValue("VNAME").equals(name)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(name + " not in the list");
    }

    /**
     * Builds one VTYPE:VNAME; entry per adapter row in order. After entering a group, the first
     * entry is a 0B row named with ".." plus that group's name.
     */
    static String names(NsiProductActivity screen) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < screen.rec.getCount(); i++) {
            DbRecord r = screen.rec.getItem(i);
            sb.append(r.getValue("VTYPE")).append(':').append(r.getValue("VNAME")).append(';');
        }
        return sb.toString();
    }

    @Test
    public void catalogueBrowsesGroupsPricesModesAndSearch() {
        phone.installAndSync();
        NsiProductActivity screen = phone.start(NsiProductActivity.class, new Intent(phone.app, NsiProductActivity.class));
        // The title names the current price list.
        assertEquals("Оптовая", screen.getTitle().toString());
        assertEquals("GR:Напитки;GR:Снеки;", names(screen));
        open(screen, "Напитки");
        assertEquals("0B:..Напитки;GR:Вода;GR:Соки;", names(screen));
        open(screen, "Соки");
        assertEquals("0B:..Соки;IT:Сок апельсиновый 1л;IT:Сок яблочный 1л;", names(screen));
        // findByStringVal finds the row from a value shorter than its full VNAME. Its price is 55
        // under the first price list and 70 after switching.
        assertEquals(55f, screen.lDBProduct.findByStringVal("VNAME", "Сок яблочный").getValue("PRICE"));
        // Clicking the ".." row climbs one level, and onBackPressed climbs one more to the top
        // groups.
        open(screen, "..Соки");
        assertEquals("0B:..Напитки;GR:Вода;GR:Соки;", names(screen));
        screen.onBackPressed();
        assertEquals("GR:Напитки;GR:Снеки;", names(screen));

        // A menu item carrying the price group id switches the price list, told apart by its item
        // id 13; the title follows the new list.
        RoboMenuItem retail = new RoboMenuItem(13);
        retail.setGroupId(R.id.m_ordet_price);
        screen.onOptionsItemSelected(retail);
        assertEquals("Розничная", screen.getTitle().toString());
        // Stock mode drops the group tree and lists only items in stock. Here that is one item
        // priced 70 under the new list, and isStock confirms it.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_ordet_stock));
        assertEquals("IT:Сок яблочный 1л;", names(screen));
        assertEquals(70f, screen.rec.getItem(0).getValue("PRICE"));
        assertTrue(com.pelrerix.aps.model.DbProductsAndGroups.isStock(screen.rec.getItem(0)));
        // Bonus mode lists only the item with a bonus, and its row shows the bonus label formatted
        // with 5.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_ordet_bonus));
        assertEquals("IT:Сок апельсиновый 1л;", names(screen));
        View row = screen.rec.getView(0, null, screen.findViewById(R.id.ordDet_list));
        assertEquals(screen.getString(R.string.lbl_bonus_text, 5f), ((android.widget.TextView) row.findViewById(R.id.ordI_bonus)).getText().toString());
        // Show-all returns to the top-level groups.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_ordet_showall));
        assertEquals("GR:Напитки;GR:Снеки;", names(screen));

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("нап", false);
        // Filtering runs off the main thread, so the test waits for the counts: one matching
        // group, then both groups back on an empty query.
        phone.waitFor(() -> screen.rec.getCount() == 1);
        search.setQuery("", false);
        phone.waitFor(() -> screen.rec.getCount() == 2);
    }

    @Test
    public void beforeTheServiceConnectsSearchAndTurningTheScreenDoNotCrash() {
        // With the service unbindable the screen never gets its data. A submitted search and
        // saving state must then complete without throwing, and that is the whole check.
        shadowOf(phone.app).declareComponentUnbindable(new ComponentName(phone.app, DbManagerService.class));
        ActivityController<NsiProductActivity> screen = Robolectric.buildActivity(NsiProductActivity.class,
                new Intent(phone.app, NsiProductActivity.class)).setup();
        SearchView search = (SearchView) ((Toolbar) screen.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("нап", true);
        screen.saveInstanceState(new Bundle());
    }

    @Test
    public void longPressOpensTheProductDetailFromTheCloudCatalog() {
        phone.installAndSync();
        NsiProductActivity screen = phone.start(NsiProductActivity.class, new Intent(phone.app, NsiProductActivity.class));
        open(screen, "Напитки");
        open(screen, "Соки");
        ListView list = screen.findViewById(R.id.ordDet_list);
        // A long press on the apple juice row starts the detail screen with its product code as
        // invenId.
        int apple = screen.rec.getPosition(screen.lDBProduct.findByStringVal("VNAME", "Сок яблочный"));
        screen.onItemLongClick(list, null, apple, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("000000101", intent.getStringExtra("invenId"));

        ActivityController<InventoryDetail> shown = Robolectric.buildActivity(InventoryDetail.class, intent).setup();
        InventoryDetail detail = shown.get();
        // The page URL arrives asynchronously.
        phone.waitFor(() -> detail.getPageUrl() != null);
        assertEquals("https://site.example/product/000000101.html", detail.getPageUrl());
        // Two images fill the gallery, and a pause and resume must not add them again.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.id_gallery)).getChildCount());
        shown.pause().resume();
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.id_gallery)).getChildCount());
        assertTrue(detail.getImagesUrl().get(0).endsWith("/images/101.png"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_images).getVisibility());
        ((BottomNavigationView) detail.findViewById(R.id.invnavigation)).setSelectedItemId(R.id.navigation_inv_detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_web_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.view_images).getVisibility());
        phone.idle();
        assertEquals(detail.getPageUrl(), shadowOf((WebView) detail.findViewById(R.id.invDetailWebView)).getLastLoadedUrl());

        // An unknown code ends loading with the progress view gone and no page URL.
        InventoryDetail unknown = phone.start(InventoryDetail.class, new Intent(intent).putExtra("invenId", "000000999"));
        phone.waitFor(() -> unknown.findViewById(R.id.progressLoad).getVisibility() == View.GONE);
        assertEquals(null, unknown.getPageUrl());
    }
}
