/*
 * Shows four pages, labelled Photo, Document, RI and KO, in a swipeable pager with a matching tab
 * bar. The action bar is styled with the same tiled background as other screens. TabsPagerAdapter
 * receives the tab count so the number of pages matches the tabs, and listeners keep the selected
 * tab and the visible page in step.
 */
package isc.app.autocareplus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class PhotoMainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    private String refId;
    private String userId;
    private String comp_id;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView, or the window rejects
        // it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.fragment_photo_main);
        ActionBar actionBar = getSupportActionBar();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.menubutton);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        actionBar.setBackgroundDrawable(bitmapDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
                + getString(R.string.app_name) + "- Viwer</strong></font>"));
        refId = getIntent().getStringExtra("refId");
        comp_id = getIntent().getStringExtra("comp_id");
        userId = getIntent().getStringExtra("userId");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Photo"));
        tabLayout.addTab(tabLayout.newTab().setText("Document"));
        tabLayout.addTab(tabLayout.newTab().setText("RI"));
        tabLayout.addTab(tabLayout.newTab().setText("KO"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is created after all four tabs are added, because it takes getTabCount();
        // adding tabs later would leave them without pages.
        final TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Tab selection drives the pager, and a swiped page selects its tab.
        tabLayout.setOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab moves the pager to the page with the same index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
