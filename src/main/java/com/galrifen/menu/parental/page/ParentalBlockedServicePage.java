/*
 * Lets the user choose which services to block for one device, across category tabs, then passes
 * the choice on or saves it. Loading runs as a chain: getConfiguration makes sure the shared
 * category/name data exists, loadDeviceSetting optionally fetches the device's settings into
 * selectedDevice, and buildServicePages creates one ServicePage per category on the UI thread. The
 * ServicePages report check changes through setBlockedCount and notifyCounts, which refresh the
 * counter and the save button. Saving merges every tab's map into one ordered map and stores it
 * and the count on selectedDevice. It then broadcasts the schedule page or sends the set command
 * and goes back with the count.
 */
package com.galrifen.menu.parental.page;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.parental.GetBlockedServiceNameCommand;
import com.galrifen.http.module.parental.GetDeviceBlockedServiceCommand;
import com.galrifen.http.module.parental.SetDeviceBlockedServiceCommand;
import com.galrifen.json.parental.BlockedServiceNameAdapter;
import com.galrifen.json.parental.BlockedServiceNameData;
import com.galrifen.json.parental.ClientBlockedServiceData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.parental.dataset.ParentalSelectedData;
import com.galrifen.utils.EasyUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.utils.BroadcastUtils;

/**
 * Blocked services of one device, one ServicePage tab per category of the router's name list.
 * Mode 0 (add) hands the device on to the schedule page (403); mode 1 (edit) loads the device's
 * settings and saves them with set_blocked_service, keeping the loaded schedule.
 */
public class ParentalBlockedServicePage extends BasePage implements OverTheAir {

    /**
     * Used only as the second number in the counter text.
     */
    private static final int MAX_BLOCKED_COUNT = 20;
    /**
     * Filled in by the loads and the save, and passed on as the broadcast extra in add mode.
     */
    private final ParentalSelectedData selectedDevice;
    /**
     * Checked as 0 for add-only steps and 1 for edit-only steps; any other value falls into the
     * opposite branch at each check.
     */
    private final int mode;
    /**
     * Empty until the first build finishes, which the save click uses to tell that loading failed.
     */
    private final List<ServicePage> servicePages = new ArrayList<>();
    // Number of checked services over all tabs; the ServicePages add their deltas to it.
    private int blockedCount = 0;

    private BlockedServiceViewPager viewPager;
    private TextView countText;
    /**
     * Both the save click target and the part hidden in edit mode while nothing has changed.
     */
    private View saveRoot;

    public ParentalBlockedServicePage(Context context, ParentalSelectedData selectedDevice, int mode) {
        super(context);
        this.selectedDevice = selectedDevice;
        this.mode = mode;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.parental_blocked_service_page;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(R.string.blocked_service_title);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        rootView.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {
    }

    @Override
    public void findView() {
        viewPager = (BlockedServiceViewPager) findViewById(R.id.blocked_service_view_pager);
        countText = (TextView) findViewById(R.id.blocked_service_count_txt);
        saveRoot = findViewById(R.id.blocked_service_save_root);
        // Adding goes on to the schedule, editing saves here.
        ((TextView) findViewById(R.id.blocked_service_save_txt)).setText(mode == 0 ? R.string.next : R.string.done);
        findViewById(R.id.blocked_service_clear_all).setOnClickListener(this);
        saveRoot.setOnClickListener(this);
    }

    /**
     * The category/name list is fetched once per process (ParentalPage caches it too); mode 1 then
     * loads the device's own settings before the tabs are built.
     */
    @Override
    public void getConfiguration() {
        // Null means the list was never fetched in this process.
        if (DeviceInformation.getInstance().getParentalData().getBlockedServiceNameData() == null) {
            EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
            OkHttpManager.getInstance().configure(new GetBlockedServiceNameCommand(), new OkHttpListener() {
                @Override
                public void onSuccess(String returnData) {
                    ConstantClass.printForLog(ParentalBlockedServicePage.this.getClass(), "BlockedServiceNameData returnData=" + returnData);
                    BlockedServiceNameData data = JsonHelper.parseJsonWithTypeAdapter(returnData, BlockedServiceNameData.class,
                            new BlockedServiceNameAdapter());
                    // On success the overlay stays up; loadDeviceSetting hides it when its own
                    // step ends.
                    if (data != null) {
                        DeviceInformation.getInstance().getParentalData().setBlockedServiceNameData(data);
                        loadDeviceSetting();
                    } else {
                        // An unparsable list builds no tabs, leaving servicePages empty so a later
                        // save tap reloads.
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                    }
                }

                @Override
                public void onFailure(OkHttpException exception) {
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                }

                @Override
                public void onMasterDisconnected() {
                }

                @Override
                public void onSlaveDisconnected() {
                }
            });
        } else {
            loadDeviceSetting();
        }
    }

    private void loadDeviceSetting() {
        // Add mode has no saved setting, so every tab starts with all of its services unchecked.
        if (mode != 1) {
            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            // buildServicePages sets the ViewPager adapter, so it is posted to run on the UI
            // thread.
            post(() -> buildServicePages(null));
            return;
        }
        GetDeviceBlockedServiceCommand command = new GetDeviceBlockedServiceCommand();
        command.setName(selectedDevice.getName());
        command.setMac(selectedDevice.getMAC());
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String response) {
                ConstantClass.printForLog(ParentalBlockedServicePage.this.getClass(), "GetDeviceBlockedServiceCommand returnData=" + response);
                ClientBlockedServiceData clientBlockedService = JsonHelper.parseJson(response, ClientBlockedServiceData.class);
                // If the device settings cannot be parsed, no tabs are built and the save tap
                // later reloads.
                if (clientBlockedService != null) {
                    // The schedule is kept because the save sends it back unchanged.
                    selectedDevice.setTimeScheduled(clientBlockedService.getTimeSchedule());
                    selectedDevice.setBlockedServiceBean(clientBlockedService.getServiceList());
                    // A second parse gives a baseline the edits cannot reach, for checkSaveButton.
                    ClientBlockedServiceData origin = JsonHelper.parseJson(response, ClientBlockedServiceData.class);
                    // The same text was just parsed successfully, so this parse is used without a
                    // null check.
                    selectedDevice.setBlockedOriganlServiceBean(origin.getServiceList());
                    post(() -> buildServicePages(selectedDevice.getBlockedServiceBean()));
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException exception) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onMasterDisconnected() {
            }

            @Override
            public void onSlaveDisconnected() {
            }
        });
    }

    /**
     * One tab per category, in the router's order. A category without saved settings lists all of
     * its services unchecked (BlockedServiceFactory.orderSettingList needs the category present).
     */
    private void buildServicePages(Map<String, Map<String, Boolean>> saved) {
        // Resets the count and tabs so that a reload neither adds to the old count nor keeps old
        // pages.
        blockedCount = 0;
        servicePages.clear();
        for (String category : DeviceInformation.getInstance().getParentalData().getBlockedServiceNameData().getCategory()) {
            // With saved settings for Games only and categories Games and Video, Games gets the
            // map and Video gets null.
            boolean hasSetting = saved != null && saved.get(category) != null;
            // Each page receives the whole saved map together with its own category name.
            servicePages.add(new ServicePage(this, category, hasSetting ? saved : null));
        }
        viewPager.setAdapter(new ServicePagerAdapter(servicePages));
        // The ServicePage constructors only add to the count, so it is shown once here.
        notifyCounts();
    }

    public int getBlockedCount() {
        return blockedCount;
    }

    /**
     * Adds the delta (1/0 while a tab is built, +1/-1 on a toggle) to the count.
     */
    public void setBlockedCount(int delta) {
        blockedCount += delta;
    }

    /**
     * Each call queues its own refresh, which shows the count as it is when the refresh runs.
     */
    public void notifyCounts() {
        post(() -> {
            // With 5 services checked the counter string is formatted with 5 and 20.
            countText.setText(String.format(getResources().getString(R.string.blocked_service_count), blockedCount, MAX_BLOCKED_COUNT));
            checkSaveButton();
        });
    }

    private Map<String, Map<String, Boolean>> collectBlockedServices() {
        // LinkedHashMap keeps the tab order as every ServicePage writes its entries into this one
        // map.
        Map<String, Map<String, Boolean>> blockedMap = new LinkedHashMap<>();
        for (ServicePage servicePage : servicePages) servicePage.addBlockedService(blockedMap);
        return blockedMap;
    }

    /**
     * Editing hides the save button while the settings equal what was loaded; adding always shows
     * it.
     */
    private void checkSaveButton() {
        Map<String, Map<String, Boolean>> original = selectedDevice.getBlockedOriganlServiceBean();
        // Map.equals compares contents, so the map class and insertion order do not matter, but
        // one changed flag or a missing category makes them differ.
        if (mode == 1 && original != null && collectBlockedServices().equals(original)) {
            saveRoot.setVisibility(GONE);
        } else {
            saveRoot.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    public void enablePage() {
        // Only the save listener is re-armed; clear-all never loses its listener.
        saveRoot.setOnClickListener(this);
    }

    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.blocked_service_clear_all:
                // notify2All does not touch the count, so it is reset here first.
                blockedCount = 0;
                for (ServicePage servicePage : servicePages) servicePage.onClickedCanceledButton();
                notifyCounts();
                break;
            case R.id.blocked_service_save_root:
                // Nothing was loaded (the list request failed): load again rather than save an
                // empty setting.
                if (servicePages.isEmpty()) {
                    // Restarts the whole chain, fetching the name list only if it is still
                    // missing.
                    getConfiguration();
                    break;
                }
                Map<String, Map<String, Boolean>> blockedMap = collectBlockedServices();
                // Stored on selectedDevice so the schedule page in add mode, or
                // sendBlockedServiceCommand in edit mode, reads them from there.
                selectedDevice.setBlockedServiceBean(blockedMap);
                selectedDevice.setBlockedCount(blockedCount);
                if (mode == 0) {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                            .putExtra("page.key", ConstantClass.ParentalPages.TIME_SCHEDULE_PAGE_ADD)
                            .putExtra("select.device", selectedDevice)
                            .broadcast(getContext());
                    // enablePage restores it when the schedule page goes back.
                    saveRoot.setOnClickListener(null);
                } else {
                    sendBlockedServiceCommand();
                }
                break;
        }
    }

    private void sendBlockedServiceCommand() {
        SetDeviceBlockedServiceCommand command = new SetDeviceBlockedServiceCommand();
        // The set command takes the MAC without colons, the get command with them.
        command.setMac(selectedDevice.getMACnoColon());
        command.setName(selectedDevice.getName());
        command.setType(selectedDevice.getDeviceType());
        command.setBlockedServiceBean(selectedDevice.getBlockedServiceBean());
        command.setTimeSchedule(selectedDevice.getTimeScheduled());
        // Captured now so the count sent back is the one saved, even if the field changes before
        // the reply.
        final int count = blockedCount;
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().superConfigure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String response) {
                // The response body is not inspected; any success callback goes back with the
                // count.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                // The device page shows the new count as "N services".
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back")
                        .putExtra("blocked.count.key", count)
                        .broadcast(getContext());
            }

            @Override
            public void onFailure(OkHttpException exception) {
                // On failure the page stays open with the edits still in place.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onMasterDisconnected() {
            }

            @Override
            public void onSlaveDisconnected() {
            }
        });
    }

    /**
     * The ServicePages are plain views; the tab strip in the layout shows their titles.
     */
    private static class ServicePagerAdapter extends PagerAdapter {
        private final List<ServicePage> pages;

        ServicePagerAdapter(List<ServicePage> pages) {
            // The list is copied, so the clear in a later buildServicePages does not change an
            // adapter already set.
            this.pages = new ArrayList<>(pages);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each ServicePage is both the view and the key object, so identity is the match.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ServicePage page = pages.get(position);
            // The same ServicePage instance is added each time; destroyItem removes it so it can
            // be added again later.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getTitle();
        }
    }
}
