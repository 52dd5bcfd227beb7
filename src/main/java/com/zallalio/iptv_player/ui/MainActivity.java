package com.zallalio.iptv_player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.ui.fragments.FavoritePageFragment;
import com.zallalio.iptv_player.ui.fragments.ManagerPageFragment;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.xmltv.ParserService;

/**
 * The launcher: two tabs (playlist sources and favourites), the settings drawer
 * (widgets.NavigationMenu) and the ad banner the fragments show and hide through iptvApp.mAdView.
 * ManagerPageFragment reads a VIEW intent (http, https or file playlist) from this activity.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The pages and Utils.showAd use the banner through the application, so it is stored
        // there before the pages are made.
        AdView adView = findViewById(R.id.adView);
        iptvApp.get().mAdView = adView;
        // The banner starts loading here at once; the pages only show or hide it.
        adView.loadAd(new AdRequest.Builder().build());

        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Called after the listener is added so the toolbar icon matches the drawer's current
        // state, also after a rotation.
        toggle.syncState();

        // Tab order: playlists at index 0, favourites at index 1.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.tab_playlists, ManagerPageFragment.class)
                        .add(R.string.tab_favourites, FavoritePageFragment.class)
                        .create());
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        SmartTabLayout tabs = findViewById(R.id.viewpagertab);
        tabs.setViewPager(viewPager);

        // The guide is fetched only when the EPG setting is on; ParserService receives the guide
        // address as the "url" extra.
        if (iptvApp.get().isEnableEPG()) {
            startService(new Intent(this, ParserService.class).putExtra("url", Utils.urlTvProgram()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the settings drawer before anything else.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Closes an open ChannelsFragment first (it is on the back stack), then the activity.
            super.onBackPressed();
        }
    }
}
