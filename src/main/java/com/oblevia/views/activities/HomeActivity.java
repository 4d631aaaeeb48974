/*
 * Hosts the signed-in screens: a toolbar, a navigation drawer whose header shows the user's name,
 * and a content_frame where FragmentNavigator swaps platform fragments. onCreate applies remote
 * config defaults and hands off to AppUpdateActivity when the stored version is newer. Otherwise
 * it schedules the recurring story job and, on a fresh start, shows the story list, or the user's
 * stories when a route extra came in. Drawer choices, the toolbar icon and the back key all act on
 * the fragment in content_frame, with the story list treated as the root screen. onStart attaches
 * listeners; onStop removes the drawer and edit-name ones.
 */
package com.oblevia.views.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.oblevia.R;
import com.oblevia.app.App;
import com.oblevia.components.custom.TextViewComponent;
import com.oblevia.prefs.SessionPrefs;
import com.oblevia.services.misc.DeviceRegistration;
import com.oblevia.services.misc.LogoutService;
import com.oblevia.services.misc.MostLikedStory;
import com.oblevia.util.FragmentNavigator;
import com.oblevia.util.LogUtils;
import com.oblevia.util.analytics.AnalyticsLogger;
import com.oblevia.views.auth.AboutFragment;
import com.oblevia.views.auth.FollowersFragment;
import com.oblevia.views.auth.MyProfileFragment;
import com.oblevia.views.auth.MyStoriesFragment;
import com.oblevia.views.auth.NewStoryFragment;
import com.oblevia.views.auth.StoriesFragment;
import com.oblevia.views.auth.ViewProfileFragment;
import com.oblevia.views.dialogs.ComingSoonDialog;
import com.oblevia.views.dialogs.EditNameDialog;
import com.oblevia.views.dialogs.ExitConfirmDialog;
import com.oblevia.views.dialogs.FeedbackDialog;
import com.oblevia.views.dialogs.MostLikedStoryFragment;

public class HomeActivity extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener, EditNameDialog.NameSaveListener{

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    public Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private TextViewComponent userNameView;
    private TextViewComponent shortNameView;
    private ImageView editNameIcon;
    private View headerView;
    /**
     * Becomes true after the first onResume, so the feedback dialog is considered only once per
     * activity instance.
     */
    private boolean ratingShown =false;
    /**
     * Set to this activity in initViews; onNameSaved then rebuilds the header from SessionPrefs.
     */
    public EditNameDialog.NameSaveListener editNameCallback;
    /**
     * The platform fragment manager cached in initViews; handleBack uses it for the exit dialog
     * and for back stack pops.
     */
    private FragmentManager fragmentManager;
    /**
     * Kept after the first show, so showMostLikedDialog creates at most one dialog in this
     * instance.
     */
    private MostLikedStoryFragment mostLikedDialog;
    /**
     * Copied from the intent's "route" extra; any non-null value makes MyStoriesFragment the first
     * screen.
     */
    private String route;
    /**
     * Used as the back stack name of the initial fragment and as the lifecycle log tag.
     */
    private String logTag = HomeActivity.class.getSimpleName();

    private void registerDevice(){
        // onStart calls this while SessionPrefs has no token status.
        startService(new Intent(HomeActivity.this, DeviceRegistration.class));
    }

    /**
     * The weekly story job acts only on Sundays, so it runs once a day; scheduling it again
     * replaces the earlier schedule.
     */
    private void scheduleWeeklyStory(){
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(HomeActivity.this));
        // The window runs from 0 to 24 * 60 * 60 = 86,400 seconds, so each run may start at any
        // point up to a day after the job becomes due.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(MostLikedStory.class)
                .setTag("most_liked_story")
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(0, 24 * 60 * 60))
                .build());
    }

    private void showMostLikedDialog(){

        // Only the first call in this instance shows the dialog; later resumes with fetched data
        // do nothing.
        if(mostLikedDialog==null) {
            mostLikedDialog = new MostLikedStoryFragment();
            mostLikedDialog.setCancelable(false);
            // Goes to the support fragment manager and cannot be cancelled, unlike the platform
            // fragments in content_frame.
            mostLikedDialog.show(getSupportFragmentManager(), "most liked");
        }
    }

    private void populateHeader(){

        // Reads the abbreviation and full name stored in SessionPrefs; called on each onStart and
        // after a name edit, so the header matches the stored values.
        SessionPrefs prefs = new SessionPrefs();
        LogUtils.logInfo(getClass().getName(),"ABBV: "+ prefs.getAbbreviation());
        shortNameView.setText(prefs.getAbbreviation());
        userNameView.setText(prefs.getName());
    }

    private void showInitialFragment(){

        Fragment fragment = null;
        // Any route value, not one particular value, opens MyStoriesFragment; without one the
        // story list becomes the root screen.
        if(route!=null){
            LogUtils.logError("if","inside if");
            fragment = new MyStoriesFragment();
        }else {
            fragment = new StoriesFragment();
        }
        FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame,fragment,getFragmentManager(),logTag);

    }

    private void handleBack(){

        FragmentManager manager = getFragmentManager();
        Fragment current = manager.findFragmentById(R.id.content_frame);

        // An open drawer is closed first, so back never acts on the screen underneath while the
        // drawer covers it.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if(current instanceof StoriesFragment){

            // On the root list, back asks for confirmation instead of leaving.
            ExitConfirmDialog dialog = new ExitConfirmDialog();
            dialog.show(fragmentManager, "Exit");
            AnalyticsLogger.logContentSelected("app_exit_from_signin", "exit", null);

        }
        else if(current instanceof MyProfileFragment ||
                current instanceof ViewProfileFragment ||
                current instanceof AboutFragment||
                current instanceof FollowersFragment||
                current instanceof MyStoriesFragment||
                current instanceof NewStoryFragment) {
            // Pops back to the previous entry; fragments not listed here, and an empty frame,
            // leave back with no effect.
            fragmentManager.popBackStack();
        }
    }

    private Fragment currentFragment(){

        // The toolbar icon uses this to choose between opening the drawer and going back.
        return getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Every choice first shows a back arrow; the offers case swaps it back to the menu icon
        // because the screen underneath does not change.
        Drawable icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black_24dp, null);
        toolbar.setNavigationIcon(icon);

        FragmentManager manager = getFragmentManager();
        Fragment fragment;
        int title;
        drawerLayout.closeDrawer(GravityCompat.START);

        fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // Anything other than the main list is popped first, so each drawer choice replaces the
        // current screen rather than stacking on it. An empty content_frame has nothing to pop.
        if(fragment != null && !(fragment instanceof StoriesFragment)) {
            manager.popBackStackImmediate();
            LogUtils.logInfo(getClass().getName(),"Current Fragment: "+fragment.getTag());
        }
        else{
            LogUtils.logInfo(getClass().getName(),"Fragmnent removed");
        }
        // Each fragment case reuses the fragment found under its tag, or makes a new one, and adds
        // it to the back stack under that tag.
        switch (item.getItemId()) {


            case R.id.my_profile:

                AnalyticsLogger.logContentSelected("nav_my_profile_clicked","my_profile",null);
                fragment = manager.findFragmentByTag("profile");
                title = R.string.profile;
                Bundle bundle;
                if(fragment==null){
                    fragment = new MyProfileFragment();
                    bundle = new Bundle();
                }else{
                    bundle = new Bundle();
                }
                // The flag goes on a fresh Bundle whether the fragment is new or was found under
                // the "profile" tag.
                bundle.putBoolean("is_my_profile",true);
                fragment.setArguments(bundle);
                FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment, getFragmentManager(), "profile");
                break;

            case R.id.my_stories:

                AnalyticsLogger.logContentSelected("nav_my_story_clicked", "my_stories", null);
                fragment = manager.findFragmentByTag("my");
                title = R.string.my_stories;
                if (fragment == null) {

                    fragment = new MyStoriesFragment();
                }
                FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment, getFragmentManager(), "my");
                break;

            case R.id.new_stories:

                AnalyticsLogger.logContentSelected("nav_create_story_clicked","create_story",null);
                fragment = manager.findFragmentByTag("new");
                title = R.string.new_stories;
                if (fragment == null) {

                    fragment = new NewStoryFragment();
                }
                FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment, getFragmentManager(), "new");
                break;

            case R.id.offers:

                Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_reorder_white_24dp, null);
                toolbar.setNavigationIcon(drawable);
                AnalyticsLogger.logContentSelected("nav_offers_clicked","offers",null);
                ComingSoonDialog dialog = new ComingSoonDialog();
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), getString(R.string.offers));
                // the toolbar title stays unchanged for the offers dialog
                return true;

            case R.id.followers:

                AnalyticsLogger.logContentSelected("nav_followers_clicked","followers",null);
                fragment = manager.findFragmentByTag("followers");
                title = R.string.followers;
                if (fragment == null) {
                    fragment = new FollowersFragment();
                }
                FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment, getFragmentManager(), "followers");
                break;

            case R.id.about:
                AnalyticsLogger.logContentSelected("nav_about_clicked", "about", null);
                fragment = manager.findFragmentByTag("about");
                title = R.string.about;
                if (fragment != null) {
                    // An existing "about" fragment is swapped in without a back stack entry, while
                    // a new one gets the "about" entry.
                    FragmentNavigator.replaceFragment(R.id.content_frame, fragment, getFragmentManager());
                } else {
                    LogUtils.logInfo(getClass().getName(),"about is null");
                fragment = new AboutFragment();
                FragmentNavigator.replaceFragmentWithBackStack(R.id.content_frame, fragment, getFragmentManager(), "about");
                }
                break;

            case R.id.logout:
                AnalyticsLogger.logContentSelected("nav_logout_clicked", "logout", null);

                // Returns without changing the title; LogoutService carries out the sign-out.
                startService(new Intent(HomeActivity.this, LogoutService.class));
                return true;

            default:
                // Unknown items leave both the screen and the title as they are.
                return true;
            }

            // Reached only through the break cases, and each of them has assigned title.
            toolbar.setTitle(getString(title));
        return true;
    }

    public void initViews(){

        toolbar = (Toolbar) findViewById(R.id.appbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The name views and the edit icon live inside the first header view of the drawer.
        headerView = navigationView.getHeaderView(0);
        userNameView = (TextViewComponent) headerView.findViewById(R.id.navigation_view_user_name);
        shortNameView = (TextViewComponent) headerView.findViewById(R.id.navigation_view_user_short_name);
        editNameIcon = (ImageView) headerView.findViewById(R.id.edit_user_name_icon);

        editNameCallback = this;
        fragmentManager = getFragmentManager();
    }

    public void registerListeners(){

        navigationView.setNavigationItemSelectedListener(this);
        editNameIcon.setOnClickListener(this);
        // Set in onStart, after setupToolbarAndDrawer has built the drawer toggle, so the toolbar
        // icon runs this handler.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // on the home list the icon opens the drawer, elsewhere it acts as back
                if (currentFragment() instanceof StoriesFragment) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }else{
                    handleBack();
                }
            }


        });

    }

    public void setupToolbarAndDrawer(){

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Colors come from remote config, with defaults set from R.xml.remote_config in onCreate;
        // Color.parseColor throws IllegalArgumentException if a value is not a color string such
        // as "#RRGGBB".
        toolbar.setBackgroundColor(Color.parseColor(firebaseRemoteConfig.getString("toolbar_background")));
        toolbar.setTitle(getString(R.string.home));
        setSupportActionBar(toolbar);

        navigationView.setItemTextColor(ColorStateList.valueOf(Color.parseColor(
                firebaseRemoteConfig.getString("item_text_color"))));
        headerView.setBackgroundColor(Color.parseColor(firebaseRemoteConfig.getString("header_background")));
        navigationView.setBackgroundColor(Color.parseColor(firebaseRemoteConfig.getString("nav_background")));

        // The toggle ties the drawer to the toolbar icon, and syncState makes the icon match
        // whether the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    public void unregisterListeners(){

        editNameIcon.setOnClickListener(null);
        navigationView.setNavigationItemSelectedListener(null);
    }

    @Override
    public void onNameSaved() {

        populateHeader();
    }

    @Override
    public void onBackPressed() {

        // The back key and the toolbar back arrow share handleBack, so both follow the same rules.
        handleBack();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){

            case R.id.edit_user_name_icon:

                AnalyticsLogger.logContentSelected("edit_name_clicked","edit_name",null);
                // Closes the drawer before the dialog appears; a saved name comes back through
                // onNameSaved.
                drawerLayout.closeDrawer(GravityCompat.START);
                EditNameDialog dialog = new EditNameDialog();
                dialog.show(getSupportFragmentManager(),getString(R.string.EditName));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Must come before setupToolbarAndDrawer reads colors, so the keys have values even if no
        // fetch has ever been activated.
        config.setDefaults(R.xml.remote_config);
        if(getIntent().getStringExtra("route")!=null){
            route = getIntent().getStringExtra("route");
        }
        initViews();
        setupToolbarAndDrawer();
        Log.v(getClass().getName(),""+ config.getBoolean("new_update"));

        SessionPrefs prefs = new SessionPrefs();
        // a published version above 1.3 sends the user to the update screen; dots after the first
        // are dropped, so "1.4.1" reads as 1.41
        if(prefs.getUpdateVer()!=null && 1.3 < Double.valueOf(prefs.getUpdateVer().replaceAll("(?<=\\..{0,20})\\.", ""))) {
            Intent update = new Intent(HomeActivity.this,AppUpdateActivity.class);
            startActivity(update);
            // Finishing and returning skips the job scheduling and the initial fragment, so this
            // activity is not left under the update screen; Double.valueOf above throws
            // NumberFormatException for a non-numeric version.
            finish();
            return;
        }
        scheduleWeeklyStory();
        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            showInitialFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(logTag,"onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logInfo(logTag,"onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logInfo(logTag,"onResume");

        SessionPrefs prefs = App.getUserSession();
        if (!ratingShown){
            // The dialog needs either no stored answer or the answer "later", plus at least five
            // counted activities; a count of 4 skips it.
            if(prefs.getShowRatingDialog()==null || prefs.getShowRatingDialog().equals("later")){

                if(App.getUserSession().getActivityCount()>=5){

                    FeedbackDialog redirectDialog = new FeedbackDialog();
                    redirectDialog.setCancelable(false);
                    redirectDialog.show(getFragmentManager(),null);
                }
            }
        }
        // Checked on every resume, but showMostLikedDialog shows the dialog only once.
        if(prefs.isFetched()){
            showMostLikedDialog();
        }

        // Set even when no dialog was shown, so the rating check does not repeat on later resumes
        // of this instance.
        ratingShown = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logInfo(logTag,"onStart");
        SessionPrefs prefs = new SessionPrefs();
        // A null token status starts registration, and it is started again on each start while the
        // status stays null.
        if(prefs.getTokenStatus()==null){
            LogUtils.logInfo(logTag,"Inside Device Token"+ prefs.getToken());
            registerDevice();
        }
        populateHeader();
        // Attached here and detached in onStop, so clicks only arrive while the screen is visible.
        registerListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtils.logInfo(logTag,"onStop");
        unregisterListeners();
    }
}
