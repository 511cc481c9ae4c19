/*
 * Runs the member's main screen: a navigation drawer, a toolbar whose action icons change per
 * screen, and one content frame where fragments are swapped in. onCreate calls init, which either
 * shows a retry dialog while offline or binds the views, loads the stored user details, fills the
 * drawer header and opens the notifications or home screen. Drawer choices become a fragment plus
 * a position index. setFragment uses that index for the toolbar title and icons, and replaces the
 * content frame with a back-stack entry. Fragments call back into the public toolbar views and
 * methods, and network calls read mUserDetails and rotate the stored API token.
 */
package info.renmeren.bdbmember.viratallottee;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.AllAppointmentsFragment;
import info.renmeren.bdbmember.fragments.ContactFragment;
import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.fragments.CreateVipAppointmentFragment;
import info.renmeren.bdbmember.fragments.FaqsFragment;
import info.renmeren.bdbmember.fragments.FavoritesFragment;
import info.renmeren.bdbmember.fragments.HomeFragment;
import info.renmeren.bdbmember.fragments.MeetingHistoryFragment;
import info.renmeren.bdbmember.fragments.NotificationsFragment;
import info.renmeren.bdbmember.fragments.PendingVisitorFragment;
import info.renmeren.bdbmember.fragments.ProfileFragment;
import info.renmeren.bdbmember.fragments.SettingsFragment;
import info.renmeren.bdbmember.fragments.VipPendingStatusFragment;
import info.renmeren.bdbmember.fragments.VisitorLoggedOutFragment;
import info.renmeren.bdbmember.fragments.VisitorOnPremiseFragment;
import info.renmeren.bdbmember.model.DashboardCount;
import info.renmeren.bdbmember.model.Settings;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.customview.CircleImageView;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.util.Calendar;

import retrofit2.Call;

/**
 * Implements the interaction listener of every hosted fragment, so any of them can be attached
 * here, plus the drawer, click and time-picker callbacks that this activity handles itself.
 */
public class HomeActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, AppConstant
        , HomeFragment.OnFragmentInteractionListener, CreateAppointmentFragment.OnFragmentInteractionListener,
        PendingVisitorFragment.OnFragmentInteractionListener, MeetingHistoryFragment.OnFragmentInteractionListener,
        AllAppointmentsFragment.OnFragmentInteractionListener, FavoritesFragment.OnFragmentInteractionListener,
        NotificationsFragment.OnFragmentInteractionListener, FaqsFragment.OnFragmentInteractionListener,
        ContactFragment.OnFragmentInteractionListener, SettingsFragment.OnFragmentInteractionListener,
        ProfileFragment.OnFragmentInteractionListener, DrawerLayout.DrawerListener,
        TimePickerDialog.OnTimeSetListener, VisitorOnPremiseFragment.OnFragmentInteractionListener
        , VisitorLoggedOutFragment.OnFragmentInteractionListener
        ,CreateVipAppointmentFragment.OnFragmentInteractionListener
        ,VipPendingStatusFragment.OnFragmentInteractionListener {

    /**
     * Position index of the home screen. It is both the index into the list_nav_dawer title array
     * and the case in toggleRespectiveView that shows the refresh icon.
     */
    private final int DEFAULT_CLICKED_POS = 0;

    private DrawerLayout dlHome;
    private NavigationView nvMenus;
    private TextView tvHeader, tvUserName, tvUserEmail, tvUserContact;
    private CircleImageView ivUserPic;
    /**
     * Public so hosted fragments can reach the toolbar actions directly; toggleRespectiveView
     * hides all of them before showing the ones for the current screen.
     */
    public ImageView ivMenu, sIvDone, sIvFilter, ivSearchBack, sIvSearch, sIvRefresh;
    public EditText etSearch;
    public RelativeLayout rlMain, rlViewProfile;
    public LinearLayout llSearch;
    public Switch swt_vip;
    /**
     * Holds the offline dialog, so that a retry that fails again can dismiss the old dialog before
     * showing a new one.
     */
    private Dialog mDialog;
    /**
     * Loaded on a successful init; the header and the network calls read its user, BDB and company
     * IDs.
     */
    private UserDetails mUserDetails;
    /**
     * Stays null until the first setFragment call assigns it, which is why onBackPressed checks
     * for null before reading the back stack.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything is inflated, so resources and strings resolve in
        // the locale chosen through LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Nothing is bound while offline; Retry calls init again, so the check repeats until a network
     * is found or the user taps Exit, which finishes the activity.
     */
    private void init() {

        if (!Util.isNetworkAvailable(this)) {

            // Dismisses the previous dialog so repeated failed retries do not stack dialogs on top
            // of each other.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }


            mDialog = new CustomAlertDialog.Builder(this).
                    setMessage(R.string.error_internet_not_connected).
                    setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            init();
                        }
                    }).
                    setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    }).show();

        } else {
            // Order matters: the views must be bound before the header is filled and before
            // setFragment writes the toolbar title.
            intViews();
            mUserDetails = Dependices.getUserDetails(this);
            setDataToNavigationHeader();

            Intent intent = getIntent();
            // Only the presence of the extra is checked, not its value; position 6 selects the
            // notifications title and checks the notifications menu item.
            if (intent != null && intent.getStringExtra(INTENTS.NOTIFICATION_DETAILS.toString()) != null) {
                setFragment(new NotificationsFragment(), NotificationsFragment.class.getName(), POS_NOTIFICATIONS);
                nvMenus.setCheckedItem(R.id.menu_notification);
            } else {

                setFragment(new HomeFragment(), HomeFragment.class.getName(), DEFAULT_CLICKED_POS);
                nvMenus.setCheckedItem(R.id.menu_dash);
            }
        }

    }


    /**
     * Binds the toolbar views from the activity layout and the profile views from the drawer's
     * first header view, then wires the click listeners.
     */
    private void intViews() {

        tvHeader = findViewById(R.id.toolbar_tv_header);
        ivMenu = findViewById(R.id.toolbar_iv_menu);


        sIvDone = findViewById(R.id.toolbar_iv_done);
        sIvFilter = findViewById(R.id.toolbar_iv_filter);
        sIvSearch = findViewById(R.id.toolbar_iv_search);
        sIvRefresh = findViewById(R.id.toolbar_iv_refresh);
        rlMain = findViewById(R.id.toolbar_rl_main);
        llSearch = findViewById(R.id.toolbar_ll_search);
        ivSearchBack = findViewById(R.id.toolbar_iv_search_back);
        etSearch = findViewById(R.id.toolbar_et_search);
        swt_vip = findViewById(R.id.toolbar_swt_search_back);

        nvMenus = findViewById(R.id.home_nv_menus);
        nvMenus.setNavigationItemSelectedListener(this);

        View headerView = nvMenus.getHeaderView(0);
        tvUserName = headerView.findViewById(R.id.drawer_tv_user_name);
        tvUserEmail = headerView.findViewById(R.id.drawer_tv_user_email);
        tvUserContact = headerView.findViewById(R.id.drawer_tv_user_contact);
        ivUserPic = headerView.findViewById(R.id.drawer_iv_user_pic);
        rlViewProfile = headerView.findViewById(R.id.drawer_rl_view_profile);

        // Also assigns dlHome, which openNavigationDrawer and closeNavigationDrawer depend on, so
        // it must run before any drawer click.
        setCustomNavigationIcon();

        ivMenu.setOnClickListener(this);
        rlViewProfile.setOnClickListener(this);

    }

    /**
     * Each optional field is hidden when null. The contact line gets the ISD code in front when
     * that code is not blank, e.g. ISD "+91" and mobile "9876543210" show "+91 9876543210".
     */
    private void setDataToNavigationHeader() {
        if (mUserDetails != null) {
            if (mUserDetails.getEmail() != null) {
                tvUserEmail.setVisibility(View.VISIBLE);
                tvUserEmail.setText(mUserDetails.getEmail());
            } else {
                tvUserEmail.setVisibility(View.GONE);
            }

            if (mUserDetails.getMobile() != null) {
                tvUserContact.setVisibility(View.VISIBLE);
                if (mUserDetails.getISDCode() != null && !mUserDetails.getISDCode().trim().isEmpty()) {
                    tvUserContact.setText(mUserDetails.getISDCode() + " " + mUserDetails.getMobile());
                } else {
                    tvUserContact.setText(mUserDetails.getMobile());
                }
            } else {
                tvUserContact.setVisibility(View.GONE);
            }

            if (mUserDetails.getUserName() != null) {
                tvUserName.setVisibility(View.VISIBLE);
                tvUserName.setText(mUserDetails.getUserName());
            } else {
                tvUserName.setVisibility(View.GONE);
            }

            // The photo request carries the device ID, device token, current login token, API key,
            // user ID and BDB ID as query parameters, read at the moment the header is filled.
            String url = BuildConfig.GET_IMAGE + "UuId="
                    + Dependices.getDeviceImei(this) + "&FcmId="
                    + Dependices.getDeviceToken(this) + "&LoginToken="
                    + Dependices.getApiToken(this) + "&ApiKey="
                    + "YOUR_API_KEY" + "&UserId="
                    + mUserDetails.getUserId() + "&RequestType="
                    + "Mobile" + "&BdbId="
                    + mUserDetails.getBDBId();


            // Picasso loads asynchronously: the loading placeholder shows first, then the photo,
            // scaled down to at most 200x200 but never enlarged, or the dummy image if the load
            // fails.
            Picasso.with(this)
                    .load(url)
                    .error(R.drawable.ph_dummy_image)
                    .resize(200, 200)
                    .onlyScaleDown()
                    .placeholder(R.drawable.ph_loading)
                    .into(ivUserPic);
        }
    }

    /**
     * The toggle is built but its indicator is disabled and the toolbar navigation icon is
     * removed. The drawer therefore opens only from the custom menu icon or by swiping, and this
     * activity, not the toggle, listens to drawer events.
     */
    private void setCustomNavigationIcon() {

        Toolbar toolbar = findViewById(R.id.home_toolbar);
        dlHome = findViewById(R.id.home_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, dlHome, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        dlHome.addDrawerListener(this);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.syncState();

        toolbar.setNavigationIcon(null);

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

        Helper.hideKeyboard(this, dlHome);
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onBackPressed() {
        // Looks the drawer up again by ID; it is the same view held in dlHome.
        DrawerLayout drawer = findViewById(R.id.home_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {


            // With more than one back-stack entry, one pop is queued for every back-stack entry,
            // and then a fresh home screen is committed. Back from any screen therefore lands on
            // the dashboard with its menu item checked.
            if (fragmentManager != null && (fragmentManager.getBackStackEntryCount() > 1)) {

                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {

                    fragmentManager.popBackStack();
                }

                setFragment(new HomeFragment(), HomeFragment.class.getName(), DEFAULT_CLICKED_POS);
                nvMenus.setCheckedItem(R.id.menu_dash);
            } else {
                // Reached when only the first screen is on the stack. The snackbar runs this
                // runnable to send the whole task to the background instead of finishing the
                // activity.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        moveTaskToBack(true);
                    }
                };

                Helper.showBackPressSnackbar(this, runnable);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Only the toolbar menu icon and the drawer's profile header register this listener, so
        // other IDs fall through and do nothing.
        switch (v.getId()) {

            case R.id.toolbar_iv_menu:
                openNavigationDrawer();

                break;

            case R.id.drawer_rl_view_profile:

                openProfileFragment();

                break;

        }
    }

    /**
     * Guarded so a drawer that is already closed is not told to close again.
     */
    private void closeNavigationDrawer() {
        if (dlHome.isDrawerOpen(GravityCompat.START)) {
            dlHome.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Guarded so a drawer that is already open is not told to open again.
     */
    private void openNavigationDrawer() {
        if (!dlHome.isDrawerOpen(GravityCompat.START)) {
            dlHome.openDrawer(GravityCompat.START);
        }
    }


    /**
     * Reuses the logout layout with its remark label and reason field hidden, stretched to full
     * width.
     */
    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        EditText etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        Button btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);
        tvRemark.setVisibility(View.GONE);
        etReason.setVisibility(View.GONE);


        // Yes clears the stored user details first, so the login screen starts without a saved
        // session, in a fresh task with none of the member's screens behind it.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dependices.clearUserDetails(HomeActivity.this);
                dialog.dismiss();
                startActivity(new Intent(HomeActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        // Choosing Logout from the drawer marked that item as checked. No therefore maps the
        // fragment in the content frame back to its own menu item; the profile maps to menu_none,
        // and anything unrecognised falls back to the dashboard.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // restore the menu selection of the fragment on screen
                if (getVisibleFragment() instanceof HomeFragment) {
                    nvMenus.setCheckedItem(R.id.menu_dash);

                } else if (getVisibleFragment() instanceof CreateAppointmentFragment) {
                    nvMenus.setCheckedItem(R.id.menu_create_appointment);
                } else if (getVisibleFragment() instanceof CreateVipAppointmentFragment) {
                    nvMenus.setCheckedItem(R.id.menu_create_vip_appointment);
                } else if (getVisibleFragment() instanceof VipPendingStatusFragment) {
                    nvMenus.setCheckedItem(R.id.menu_pending_vip_appointment);

                } else if (getVisibleFragment() instanceof PendingVisitorFragment) {
                    nvMenus.setCheckedItem(R.id.menu_pending_visitor);
                } else if (getVisibleFragment() instanceof AllAppointmentsFragment) {
                    nvMenus.setCheckedItem(R.id.menu_schedule_appointment);
                } else if (getVisibleFragment() instanceof MeetingHistoryFragment) {
                    nvMenus.setCheckedItem(R.id.menu_history);
                } else if (getVisibleFragment() instanceof FavoritesFragment) {
                    nvMenus.setCheckedItem(R.id.menu_fav);
                } else if (getVisibleFragment() instanceof NotificationsFragment) {
                    nvMenus.setCheckedItem(R.id.menu_notification);
                } else if (getVisibleFragment() instanceof FaqsFragment) {
                    nvMenus.setCheckedItem(R.id.menu_faq);
                } else if (getVisibleFragment() instanceof ContactFragment) {
                    nvMenus.setCheckedItem(R.id.menu_contact_us);
                } else if (getVisibleFragment() instanceof SettingsFragment) {
                    nvMenus.setCheckedItem(R.id.menu_settings);
                } else if (getVisibleFragment() instanceof ProfileFragment) {
                    nvMenus.setCheckedItem(R.id.menu_none);
                } else {
                    nvMenus.setCheckedItem(R.id.menu_dash);
                }
            }
        });


    }


    /**
     * Each position number indexes list_nav_dawer for the title and selects the toolbar state, so
     * the numbers must stay in step with that array's order. Logout opens only the dialog, and
     * returning true lets the drawer show the tapped item as checked.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        closeNavigationDrawer();

        if (id == R.id.menu_dash) {
            setFragment(new HomeFragment(), HomeFragment.class.getName(), POS_DASHBOARD);
        } else if (id == R.id.menu_create_appointment) {
            setFragment(new CreateAppointmentFragment(), CreateAppointmentFragment.class.getName(), POS_CREATE_APPOINTMENT);
        } else if (id == R.id.menu_create_vip_appointment) {
            setFragment(new CreateVipAppointmentFragment(), CreateVipAppointmentFragment.class.getName(), POS_CREATE_VIP_APPOINTMENT);
        } else if (id == R.id.menu_pending_vip_appointment) {
            setFragment(new VipPendingStatusFragment(), VipPendingStatusFragment.class.getName(), POS_PENDING_VIP_APPOINTMENT);
        } else if (id == R.id.menu_pending_visitor) {
            setFragment(new PendingVisitorFragment(), PendingVisitorFragment.class.getName(), POS_PENDING_VISITOR);
        } else if (id == R.id.menu_schedule_appointment) {
            setFragment(new AllAppointmentsFragment(), AllAppointmentsFragment.class.getName(), POS_SCHEDULED_APPOINTMENTS);
        } else if (id == R.id.menu_history) {
            setFragment(new MeetingHistoryFragment(), MeetingHistoryFragment.class.getName(), POS_MEETING_HISTORY);
        } else if (id == R.id.menu_fav) {
            setFragment(new FavoritesFragment(), FavoritesFragment.class.getName(), POS_FAVORITES);
        } else if (id == R.id.menu_notification) {
            setFragment(new NotificationsFragment(), NotificationsFragment.class.getName(), POS_NOTIFICATIONS);
        } else if (id == R.id.menu_faq) {
            setFragment(new FaqsFragment(), FaqsFragment.class.getName(), POS_FAQ);
        } else if (id == R.id.menu_contact_us) {
            setFragment(new ContactFragment(), ContactFragment.class.getName(), POS_CONTACT_US);
        } else if (id == R.id.menu_settings) {
            setFragment(new SettingsFragment(), SettingsFragment.class.getName(), POS_SETTINGS);
        } else if (id == R.id.menu_logout) {
            showLogoutDialog();
        }

        return true;
    }

    /**
     * Position -1 takes the title from a separate profile string rather than the nav array;
     * menu_none clears the visible drawer selection.
     */
    public void openProfileFragment() {
        nvMenus.setCheckedItem(R.id.menu_none);
        closeNavigationDrawer();
        setFragment(new ProfileFragment(), ProfileFragment.class.getName(), POS_PROFILE);
        toggleRespectiveView(POS_PROFILE);

    }

    /**
     * Each response carries a new login token, which is saved before the success flag is checked
     * so that the next request uses it. On success the data is serialised back to JSON and stored
     * as the ID-proof details.
     */
    private void getRequiredProofDetails(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getProofDetails(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this), Dependices.getApiToken(this),
                "Mobile", "YOUR_API_KEY", "Android", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                Dependices.saveApiToken(HomeActivity.this, commonResponse.getLoginToken());

                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveIdProofDetails(HomeActivity.this, jsonString);

                }
            }

            @Override
            public void failure(APIError error) {
                // Failures show an error snackbar anchored to the view passed in.
                Helper.showErrorSnackbar(HomeActivity.this, btnView, error.getMessage());
            }
        });
    }


    /**
     * Title lookup: -1 uses the profile header, and any other value is an index into
     * list_nav_dawer, so positions 13 and 14 need at least 15 entries or the lookup throws. Every
     * call adds a back-stack entry named by the tag. The commit runs asynchronously, so the new
     * fragment is not yet attached when this returns.
     */
    public void setFragment(Fragment fragment, String tag, int position) {


        if (position == POS_PROFILE) {
            tvHeader.setText(getResources().getString(R.string.profile_tv_header));
        } else {
            tvHeader.setText(getResources().getStringArray(R.array.list_nav_dawer)[position]);
        }

        toggleRespectiveView(position);

        // Kept in a field so onBackPressed can read the back-stack count later.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commit();


    }

    /**
     * Hides all five toolbar actions first, so stale icons from the previous screen never remain.
     * Positions with no case here (4, 5, 7, 8, 9, -1) leave the toolbar bare. For example, 3
     * checks the schedule item and shows search and the VIP switch, while 11 and 12 show the same
     * icons without changing the checked item.
     */
    private void toggleRespectiveView(int position) {
        sIvDone.setVisibility(View.GONE);
        sIvFilter.setVisibility(View.GONE);
        sIvSearch.setVisibility(View.GONE);
        sIvRefresh.setVisibility(View.GONE);
        swt_vip.setVisibility(View.GONE);

        if (position == POS_CREATE_APPOINTMENT) {
            nvMenus.setCheckedItem(R.id.menu_create_appointment);
            sIvDone.setVisibility(View.VISIBLE);
        }
        if (position == POS_CREATE_VIP_APPOINTMENT) {
            nvMenus.setCheckedItem(R.id.menu_create_vip_appointment);
            sIvDone.setVisibility(View.VISIBLE);
        }
        if (position == POS_DASHBOARD) {
            nvMenus.setCheckedItem(R.id.menu_dash);
            sIvRefresh.setVisibility(View.VISIBLE);
        }

        if (position == POS_PENDING_VIP_APPOINTMENT) {
            nvMenus.setCheckedItem(R.id.menu_pending_vip_appointment);
            sIvSearch.setVisibility(View.VISIBLE);
        }

        if (position == POS_SCHEDULED_APPOINTMENTS) {
            nvMenus.setCheckedItem(R.id.menu_schedule_appointment);
            sIvSearch.setVisibility(View.VISIBLE);
            swt_vip.setVisibility(View.VISIBLE);
        }
        if (position == POS_VISITOR_ON_PREMISES) {
            sIvSearch.setVisibility(View.VISIBLE);
            swt_vip.setVisibility(View.VISIBLE);
        }
        if (position == POS_VISITOR_LOGGED_OUT) {
            sIvSearch.setVisibility(View.VISIBLE);
            swt_vip.setVisibility(View.VISIBLE);
        }

        if (position == POS_NOTIFICATIONS) {
            nvMenus.setCheckedItem(R.id.menu_notification);
        }

        if (position == POS_PENDING_VISITOR) {
            nvMenus.setCheckedItem(R.id.menu_pending_visitor);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Returns whatever fragment occupies the content frame; this is null until the first
     * transaction has executed.
     */
    private Fragment getVisibleFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Each menu item's action view is cast to a TextView, so the menu layout must supply one. The
     * notification counter is filled but stays hidden. Server counts default to zero when
     * dashboardCount is null.
     */
    public void setMenuCounter(DashboardCount dashboardCount) {
        TextView tvNotificationCount = (TextView) nvMenus.getMenu()
                .findItem(R.id.menu_notification).getActionView();
        TextView tvVisitorsCount = (TextView) nvMenus.getMenu()
                .findItem(R.id.menu_pending_visitor).getActionView();

        TextView tvVipVisitorsCount = (TextView) nvMenus.getMenu()
                .findItem(R.id.menu_pending_vip_appointment).getActionView();
        TextView tvAppointmentCount = (TextView) nvMenus.getMenu()
                .findItem(R.id.menu_schedule_appointment).getActionView();

        TextView actionView = (TextView) nvMenus.getMenu()
                .findItem(R.id.menu_fav).getActionView();

        tvNotificationCount.setTextColor(Helper.getColorWrapper(this, R.color.notifications));
        tvNotificationCount.setVisibility(View.GONE);
        tvVisitorsCount.setTextColor(Helper.getColorWrapper(this, R.color.visitors));
        tvVipVisitorsCount.setTextColor(Helper.getColorWrapper(this, R.color.visitors));
        tvAppointmentCount.setTextColor(Helper.getColorWrapper(this, R.color.appointments));

        int notificationCount = 0, appointmentCount = 0, visitorsCount = 0, vipVisitorsCount = 0;

        if (dashboardCount != null) {
            appointmentCount = dashboardCount.getTotalScheduledAppointment();
            visitorsCount = dashboardCount.getRequestPending();
            vipVisitorsCount = dashboardCount.getVIPVisitorRequest();
        }

        // The notification count comes from the locally stored notification list, not from the
        // dashboard response.
        if (Dependices.getNotificationDetails(this) != null &&
                Dependices.getNotificationDetails(this).size() > 0) {
            notificationCount = Dependices.getNotificationDetails(this).size();
        }

        // Counts above 100 are capped in the text: 150 shows "100+", and exactly 100 shows "100".
        tvNotificationCount.setText(notificationCount > 100 ? "100+" :
                String.valueOf(notificationCount));
        tvVisitorsCount.setText(visitorsCount > 100 ? "100+" :
                String.valueOf(visitorsCount));
        tvAppointmentCount.setText(appointmentCount > 100 ? "100+" :
                String.valueOf(appointmentCount));
        tvVipVisitorsCount.setText(vipVisitorsCount > 100 ? "100+" :
                String.valueOf(vipVisitorsCount));
    }


    /**
     * Set by showTimePicker and read back in onTimeSet; only one pending picker is tracked, so a
     * second call redirects the result to the newer field.
     */
    private EditText mEtTime;
    private String mDate;

    /**
     * Opens at the current time in 12-hour mode (the false argument). Steps are one hour, five
     * minutes and sixty seconds, so only whole five-minute marks can be picked. It is shown
     * through the platform fragment manager rather than the support one.
     */
    public void showTimePicker(EditText etTime, String date) {
        mEtTime = etTime;
        mDate = date;
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                HomeActivity.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );

        tpd.setTimeInterval(HOURS_INTERVAL, MINUTES_INTERVAL, SECONDS_INTERVAL);
        tpd.show(getFragmentManager(), "Timepickerdialog");

    }

    /**
     * The time is built without zero padding, e.g. 14 and 5 give "14:5", and
     * DateTimeUtil.convertDate reformats it from HH:mm to hh:mm a. The field is updated only for a
     * non-null, non-empty result, so a failed conversion leaves the earlier text in place.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        Log.d("TAG", "base Hour of the dat =" + minute);

        String formattedTime = DateTimeUtil.convertDate(hourOfDay + ":" + minute, "HH:mm", "hh:mm a");

        if (formattedTime != null && !"".equals(formattedTime)) {
            mEtTime.setText(formattedTime);
        }
    }

    /**
     * Each branch needs the request code and the result code to be the same value, and the
     * matching fragment to still be on screen. Only then are the drawer counters refreshed and the
     * fragment's list reloaded; otherwise the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_VISITOR_UPDATED && resultCode == REQ_CODE_VISITOR_UPDATED
                && getVisibleFragment() instanceof PendingVisitorFragment) {
            getDashboardCount(null);
            ((PendingVisitorFragment) getVisibleFragment()).updateVisitorsList();

        }

        if (requestCode == REQ_CODE_VIP_VISITOR_UPDATED && resultCode == REQ_CODE_VIP_VISITOR_UPDATED
                && getVisibleFragment() instanceof VipPendingStatusFragment) {
            getDashboardCount(null);
            ((VipPendingStatusFragment) getVisibleFragment()).updateVisitorsList();

        }

        if (requestCode == REQ_CODE_SCHEDULE_VISITOR_UPDATED && resultCode == REQ_CODE_SCHEDULE_VISITOR_UPDATED
                && getVisibleFragment() instanceof AllAppointmentsFragment) {
            getDashboardCount(null);
            ((AllAppointmentsFragment) getVisibleFragment()).updateVisitorsList();

        }
    }


    /**
     * The response data goes to JSON and back, which turns the generic data object into a typed
     * DashboardCount before it updates the drawer counters.
     */
    private void getDashboardCount(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getDashboardCount(
                Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this), Dependices.getApiToken(this),
                "Mobile", "YOUR_API_KEY", "Android",
                mUserDetails.getBDBId(), mUserDetails.getCompanyId());
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                // Saves the rotated login token before checking success, like the other calls
                // here.
                Dependices.saveApiToken(HomeActivity.this, commonResponse.getLoginToken());

                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    DashboardCount dashboardCount = gson.fromJson(jsonString, DashboardCount.class);
                    setMenuCounter(dashboardCount);

                }
            }

            // Failures are ignored, so the drawer keeps the counts it showed before.
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * The settings live in a static field on CreateAppointmentFragment shared with this activity.
     * They are fetched on every resume until that field is non-null and never again after that.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (CreateAppointmentFragment.settings == null) {
            getSettings();
        }
    }


    public void getSettings() {

        Dependices.getUserDetails(this);
        Call<CommonResponse> call = RestClient.getApiInterface().callSettings(
                Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "YOUR_API_KEY",
                "Android"
        );
        // On success the static field first gets an empty Settings, then the stored copy if it can
        // be read back. After any successful response it is never null, so onResume stops
        // refetching even if the stored copy could not be read.
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {

                Dependices.saveApiToken(HomeActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {

                    Gson gson = new Gson();
                    CreateAppointmentFragment.settings = new Settings();
                    String sSettings = gson.toJson(commonResponse.getData());
                    Dependices.saveSettings(HomeActivity.this, sSettings);
                    if (Dependices.getSettings(HomeActivity.this) != null) {
                        CreateAppointmentFragment.settings = Dependices.getSettings(HomeActivity.this);
                    }

                }
            }

            @Override
            public void failure(APIError error) {
                // Errors show a snackbar with no anchor view passed in.
                Helper.showErrorSnackbar(HomeActivity.this, null, error.getMessage());
            }
        });
    }

}
