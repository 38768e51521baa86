/*
 * Shows one category of blocked services as a list with a blocked toggle per service, and writes
 * the current choices back into a shared map on request. The constructor builds the data first and
 * the view second, because the adapter is created over the already filled list. The title is the
 * localized name of the category, found by matching the category against the English text of known
 * category strings. Each toggle changes a running blocked count kept on the parent
 * ParentalBlockedServicePage, which blocks new enables at 20 and is asked to refresh through
 * notifyCounts.
 */
package com.galrifen.menu.parental.page;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.menu.parental.BlockedServiceFactory;
import com.galrifen.menu.parental.dataset.BlockedServiceDataSet;
import com.galrifen.utils.EasyUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;
import lib.widget.recyclerview.CustomRecyclerView;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class ServicePage extends LinearLayout implements BaseRecyclerViewHolder.OnItemClickListener{

    /**
     * The same list object is given to the adapter, so changing an item here and calling a notify
     * method is what updates the screen.
     */
    private final List<BlockedServiceDataSet> blockedList = new ArrayList<>();
    // parent page that keeps the blocked count
    private final ParentalBlockedServicePage instance;

    /**
     * Used both for matching the title and as the key written by addBlockedService.
     */
    private String category;
    /**
     * Saved on/off settings keyed by category and then by service; null means nothing is saved and
     * the default list is used.
     */
    private Map<String, Map<String, Boolean>> blockedServices;

    private CustomRecyclerView serviceRV;
    private String title;

    public ServicePage(ParentalBlockedServicePage instance, String category, Map<String, Map<String, Boolean>> blockedServices){
        super(instance.getContext());
        // The WeakReference is dereferenced at once, so the field ends up holding a strong
        // reference to the parent page.
        this.instance = new WeakReference<>(instance).get();
        this.category = category;
        this.blockedServices = blockedServices;

        generateDataSet();
        findView();
    }

    /**
     * On API 17 and above, a copied configuration builds a separate context, so the app's own
     * resources are untouched. Below that, the locale of the shared Resources is swapped for the
     * single lookup and then restored.
     */
    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.setLocale(requestedLocale);
            result = context.createConfigurationContext(conf).getText(resourceId).toString();
        } else {
            Resources resources = context.getResources();
            Configuration conf = resources.getConfiguration();
            Locale savedLocale = conf.locale;
            conf.locale = requestedLocale;
            resources.updateConfiguration(conf, null);

            result = resources.getString(resourceId);

            conf.locale = savedLocale;
            resources.updateConfiguration(conf, null);
        }
        return result;
    }

    private void generateDataSet(){
        ConstantClass.printForLog(getClass(), "title generateDataSet category="+category);
        title = category;
        // Each check compares the category, ignoring case, with the English text of a category
        // string; on a match, the title becomes the same string in the current language. With no
        // match the raw category is kept as the title.
        Locale locale = new Locale("en");
        if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_p2p, getContext()))) {
            title= getResources().getString(R.string.block_list_p2p);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_file, getContext()))){
            title= getResources().getString(R.string.block_list_file);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_game, getContext()))){
            title= getResources().getString(R.string.block_list_game);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_social, getContext()))){
            title= getResources().getString(R.string.block_list_social);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_stream, getContext()))){
            title= getResources().getString(R.string.block_list_stream);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_msg, getContext()))){
            title= getResources().getString(R.string.block_list_msg);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_mail, getContext()))){
            title= getResources().getString(R.string.block_list_mail);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_voip, getContext()))){
            title= getResources().getString(R.string.block_list_voip);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_remote, getContext()))){
            title= getResources().getString(R.string.block_list_remote);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_adult, getContext()))){
            title= getResources().getString(R.string.block_list_adult);
        } else if(category.equalsIgnoreCase(getLocaleStringResource(locale, R.string.block_list_gambling, getContext()))){
            title= getResources().getString(R.string.block_list_gambling);
        }

        List<BlockedServiceDataSet> list;

        // no saved settings: use the default list
        if(blockedServices == null)
            list = BlockedServiceFactory.orderDefaultList( category,
                    DeviceInformation.getInstance().getParentalData().getBlockedServiceNameData().getNameList().getNameMap());
        else {
            list = BlockedServiceFactory.orderSettingList( category,
                    DeviceInformation.getInstance().getParentalData().getBlockedServiceNameData().getNameList().getNameMap(),
                    blockedServices);

            // setBlockedCount adds a delta to the parent's count, so each enabled saved service
            // adds 1; e.g. saved states on, off, on, on, off add 3. The default-list branch adds
            // nothing.
            for (BlockedServiceDataSet dataSet: list) instance.setBlockedCount(dataSet.isEnable() ? 1 : 0);
        }

        blockedList.addAll(list);
    }

    /**
     * Inflates into this view and attaches the list; the item animator is removed so
     * notifyItemChanged redraws a row without a change animation.
     */
    private void findView(){
        LayoutInflater.from(getContext()).inflate(R.layout.service_page, this, true);

        serviceRV = (CustomRecyclerView) findViewById(R.id.blocked_service_list);
        final ServiceListAdapter adapter = new ServiceListAdapter(this, getContext(), blockedList);
        serviceRV.setAdapter(adapter);
        serviceRV.setScrollable(true);
        serviceRV.setHasFixedSize(true);
        serviceRV.setLayoutManager(new LinearLayoutManager(getContext()));
        serviceRV.setItemAnimator(null);
    }

    /**
     * Throws when called before findView has set up the list and its adapter.
     */
    private ServiceListAdapter getAdapter() throws Exception{
        if (serviceRV == null || serviceRV.getAdapter() == null) throw new Exception("ServiceListAdapter is null");
        else return (ServiceListAdapter)serviceRV.getAdapter();
    }

    @Override
    public void onRootViewClick(int position) {}

    /**
     * The toggle icon and its surrounding root view both lead to the same toggle, and a position
     * with no item is ignored.
     */
    @Override
    public void onSpecificViewClick(int id, int position) {
        ServiceListAdapter adapter = null;
        try {
            adapter = getAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(adapter == null) return;

        BlockedServiceDataSet dataSet =
                BaseAdapterHelper.getListItem(adapter.getCollection(), position);

        if(dataSet == null) return;

        switch(id) {
            case R.id.service_blocked_enable:
            case R.id.service_blocked_enable_root:
                notify2One(position, dataSet, adapter);
                break;
            default:
                break;
        }

    }

    // toggles one service, or opens the dialog when the block limit is reached
    private void notify2One(final int position, BlockedServiceDataSet dataSet, ServiceListAdapter adapter){

        // At a count of exactly 20, enabling another service only broadcasts the dialog action and
        // changes nothing. Unblocking still works, e.g. turning one off at 20 leaves 19.
        boolean isEnable = ! dataSet.isEnable();

        if (isEnable && instance.getBlockedCount() == 20){
            BroadcastUtils.onBroadcast().
                    setAction("open.dialog").
                    broadcast(getContext());
        } else {
            dataSet.setEnable(isEnable);
            adapter.notifyItemChanged(position);

            int count = isEnable ? +1 : -1;

            instance.setBlockedCount(count);
            instance.notifyCounts();
        }
    }

    /**
     * Locked on blockedList, the same list the adapter reads, while every item is set.
     */
    private void notify2All(boolean isEnable){
        synchronized (blockedList) {
            for (BlockedServiceDataSet payload : blockedList) payload.setEnable(isEnable);
        }

        try {
            getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance.notifyCounts();
    }

    public String getTitle(){
        return title;
    }

    /**
     * Cancel clears the blocked state of every service in this category.
     */
    public void onClickedCanceledButton(){
        notify2All(false);
    }

    /**
     * Writes under this page's category key, replacing any entry already stored for that category.
     */
    public void addBlockedService(Map<String, Map<String, Boolean>> blockedMap){
        blockedMap.put(category, BlockedServiceFactory.getBlockedServiceData(blockedList));
    }

    /**
     * Static nested adapter that routes its holders' clicks back to the page it holds.
     */
    private static class ServiceListAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, BlockedServiceDataSet>{

        private final ServicePage instance;

        ServiceListAdapter(ServicePage instance, Context context, @NonNull List<BlockedServiceDataSet> collection){
            super(context, collection);
            this.instance = new WeakReference<>(instance).get();
        }

        @Override
        protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {
            BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(
                    ViewUtils.inflateView(getContext(),	parent, R.layout.service_body_list_content, false));

            holder.setOnItemClickListener(instance);

            return holder;
        }

        @Override
        protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int position, BlockedServiceDataSet listItem) {

            holder.getTextView(R.id.service_name_txt).setText(listItem.getName());

            // show the blocked state
            EasyUtils.setBlocked(holder.getImageView(R.id.service_blocked_enable), listItem.isEnable());

            // The icon and its root view both use the holder as their listener, so a tap on either
            // reaches the page's onSpecificViewClick switch by view id.
            holder.getImageView(R.id.service_blocked_enable).setOnClickListener(holder);

            holder.getView(R.id.service_blocked_enable_root).setOnClickListener(holder);
        }

        @Override
        protected boolean isAutoLoadEnable() {
            return false;
        }

        @Override
        protected int getInitItemCount() {
            return 0;
        }
    }
}
