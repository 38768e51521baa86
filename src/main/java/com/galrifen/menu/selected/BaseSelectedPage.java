/*
 * Shows selectable devices in two RecyclerView lists, connected and disconnected, plus a
 * user-defined section, and hands the picked item to a subclass through doSettings. Callers push
 * fresh data with updateConnectedList or updateDisconnectedList from any thread. Each call refills
 * the backing list under a lock, then refreshes the matching adapter on the thread that built the
 * page. Row clicks arrive through two static listener classes, which call back into the page to
 * move the single selection mark across all three lists. findView must run before any update or
 * click, because the adapters are read back from the RecyclerViews it sets up.
 */
package com.galrifen.menu.selected;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.selected.adapter.DeviceListAdapter;
import com.galrifen.menu.selected.data.BaseSelectedData;
import com.galrifen.utils.EasyUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * T is the item type; each item carries its own selected flag, which this page treats as a
 * one-of-many choice across every list.
 */
public abstract class BaseSelectedPage<T extends BaseSelectedData> extends BasePage implements OverTheAir {

    //connected devices
    private RecyclerView connectedRV;
    private LinearLayout connectedListRoot;

    //disconnected devices
    private RecyclerView disconnectedRV;
    private LinearLayout disconnectedListRoot;

    //user define devices
    private LinearLayout userDefineListRoot;

    /**
     * Called after a row is picked, with the item already marked selected and both adapters
     * notified; subclasses apply the chosen device here.
     */
    protected abstract void doSettings(T tem);

    private String Tag = BaseSelectedPage.class.getSimpleName();
    /**
     * Refilled under its own lock by updateConnectedList and indexed by adapter position when a
     * connected row is clicked.
     */
    private final List<T> connectedList = new ArrayList<>();
    private final List<T> disconnectedList = new ArrayList<>();
    /**
     * Cleared of selection together with the other two lists in clearSelected.
     */
    private final List<T> userDefineList = new ArrayList<>();
    private final List<T> allList = new ArrayList<>();

    /**
     * Captured on the thread that constructs the page; the update methods compare the calling
     * thread with it to choose between refreshing at once and posting a Runnable to the view.
     */
    private final Thread uiThread = Thread.currentThread();

    public BaseSelectedPage(Context context) {
        super(context);
    }

    /**
     * Rounds to the nearest pixel for positive values.
     */
    public int Dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout topBarRootView, ImageButton leftButton, ImageButton rightButton, TextView titleView) {
        if ( topBarRootView.getVisibility() != View.VISIBLE ) topBarRootView.setVisibility(View.VISIBLE);
        topBarRootView.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        // Back icon is shown and the help icon is set to GONE, so the title bar normally offers
        // only the back action.
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE,true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE,true);
        titleView.setText(R.string.select_the_device);
    }

    @Override
    protected void onBackgroundChangeImp(View contentRootView) {
        contentRootView.setBackground( null );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_select_device_page;
    }

    @Override
    public void findView() {
        connectedListRoot = (LinearLayout) findViewById(R.id.qos_select_device_connected_root);
        connectedRV = (RecyclerView) findViewById(R.id.qos_select_device_connected_list);
        // Each list gets its own listener class, so a click position is resolved against the right
        // backing list.
        DeviceListAdapter connectedDevicesListAdapter = new DeviceListAdapter<>(new ConnectedClickListener(this), DeviceListAdapter.CONNECTED_TYPE, getContext(),connectedList);
        // Tells RecyclerView that its own size does not depend on adapter content, so item changes
        // do not trigger a relayout of the list view itself.
        connectedRV.setHasFixedSize(true);
        LinearLayoutManager connectedLayoutManager = new LinearLayoutManager(getContext());
        connectedRV.setLayoutManager(connectedLayoutManager);
        // With no item animator, the clear-then-add refresh in updateList and the selection
        // redraws show no change animations.
        connectedRV.setItemAnimator(null);
        connectedRV.setAdapter(connectedDevicesListAdapter);

        disconnectedListRoot = (LinearLayout) findViewById(R.id.select_device_disconnected_root);
        disconnectedRV = (RecyclerView) findViewById(R.id.select_device_disconnected_list);
        DeviceListAdapter mDisconnectedDevicesListAdapter = new DeviceListAdapter<>( new DisconnectedClickListener(this), DeviceListAdapter.DISCONNECTED_TYPE, getContext(),disconnectedList);
        disconnectedRV.setHasFixedSize(true);
        LinearLayoutManager disconnectedLayoutManager = new LinearLayoutManager(getContext());
        disconnectedRV.setLayoutManager(disconnectedLayoutManager);
        disconnectedRV.setItemAnimator(null);
        disconnectedRV.setAdapter(mDisconnectedDevicesListAdapter);

        userDefineListRoot = (LinearLayout) findViewById(R.id.select_device_user_define_root);
        // The add-custom button routes through the page's own click handling into
        // onClickedOthersImp.
        findViewById(R.id.select_device_add_custom).setOnClickListener( this );
    }

    /**
     * Throws if called before findView, because connectedRV is still null at that point; callers
     * wrap it in try/catch.
     */
    protected DeviceListAdapter getConnectedAdapter() throws Exception {
        return  (DeviceListAdapter) connectedRV.getAdapter();
    }

    protected DeviceListAdapter getDisconnectedAdapter() throws Exception {
        return  (DeviceListAdapter) disconnectedRV.getAdapter();
    }

    /**
     * Replaces the connected items with datas; if datas is empty, the connected section is hidden
     * after the refresh.
     */
    public void updateConnectedList( List<T> datas ) {
        // The lock keeps two concurrent updates of this list from interleaving their clear and
        // fill; the UI refresh runs after the lock is released.
        synchronized (connectedList) {
            connectedList.clear();
            connectedList.addAll( datas );
            allList.addAll( datas );
        }
        // Off the construction thread, the refresh is posted so adapter and view changes run from
        // the view's message queue; on that thread they run immediately.
        if ( Thread.currentThread() != uiThread ) {
            post( new Runnable() {
                @Override
                public void run() {
                    try {
                        updateList(getConnectedAdapter(), connectedList, connectedListRoot);
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            try {
                updateList(getConnectedAdapter(), connectedList, connectedListRoot);
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Same flow as updateConnectedList, for the disconnected list and its section.
     */
    public void updateDisconnectedList( List<T> datas ) {
        synchronized (disconnectedList) {
            disconnectedList.clear();
            disconnectedList.addAll( datas );
            allList.addAll( datas );
        }
        if ( Thread.currentThread() != uiThread ) {
            post( new Runnable() {
                @Override
                public void run() {
                    try {
                        updateList(getDisconnectedAdapter(), disconnectedList, disconnectedListRoot);
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            try {
                updateList(getDisconnectedAdapter(), disconnectedList, disconnectedListRoot);
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Sets the section root to GONE for an empty list and VISIBLE otherwise; for example, an
     * update with no disconnected devices hides the whole disconnected root.
     */
    private void updateList(DeviceListAdapter adapter, List<T> list, LinearLayout root) {
        try {
            // If anything here throws, the exception is printed and the section visibility is left
            // as it was.
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            adapter.addItems(list);
            adapter.notifyDataSetChanged();
            root.setVisibility( list.isEmpty() ? View.GONE : View.VISIBLE );
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends both a row tap and a tap on the row's radio button to selectedConnected with the row
     * position; taps on other view ids are ignored.
     */
    private static class ConnectedClickListener implements BaseRecyclerViewHolder.OnItemClickListener {

        private final BaseSelectedPage instance;

        ConnectedClickListener( BaseSelectedPage instance) {
            final WeakReference<BaseSelectedPage> weakReference = new WeakReference<BaseSelectedPage>(instance);
            this.instance = weakReference.get();
        }

        @Override
        public void onRootViewClick(int pos) {
            instance.selectedConnected(pos);
        }

        @Override
        public void onSpecificViewClick(int viewId, int pos) {
            switch ( viewId ) {
                case R.id.select_device_radio_button :
                    instance.selectedConnected( pos );
                    break;
            }
        }

    }
    /**
     * Same routing as ConnectedClickListener, into selectedDisconnected.
     */
    private static class DisconnectedClickListener implements BaseRecyclerViewHolder.OnItemClickListener {

        private final BaseSelectedPage instance;

        DisconnectedClickListener( BaseSelectedPage instance) {
            final WeakReference<BaseSelectedPage> weakReference = new WeakReference<BaseSelectedPage>(instance);
            this.instance = weakReference.get();
        }
        @Override
        public void onRootViewClick(int pos) {
            instance.selectedDisconnected(pos);
        }

        @Override
        public void onSpecificViewClick(int viewId, int pos) {
            switch ( viewId ) {
                case R.id.select_device_radio_button :
                    instance.selectedDisconnected(pos);
                    break;
            }
        }

    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        // Back is not handled in the page; it is sent as a broadcast action for a receiver
        // elsewhere to act on.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction( "com.galrifen.mainframe.callback.info.page" ).broadcast(getContext());
    }

    @Override
    public void enablePage() {
        // Re-attaches the add-custom click listener that onClickedOthersImp removes, so the button
        // works again once the page is enabled.
        findViewById(R.id.select_device_add_custom).setOnClickListener( this );
    }

    @Override
    protected void onClickedOthersImp( int id ) {
        switch ( id ) {
            // Requests the next page with ENTER_MAC_PAGE as the page key, then detaches the
            // listener so repeated taps cannot send the broadcast again before enablePage runs.
            case R.id.select_device_add_custom :
                BroadcastUtils.onBroadcast()
                        .setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SelectedPage.ENTER_MAC_PAGE )
                        .broadcast(getContext());
                findViewById(R.id.select_device_add_custom).setOnClickListener( null );
                break;
        }
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    /**
     * Selection is exclusive: all three lists are cleared first, then the picked item is set, both
     * adapters redraw, and only then does doSettings see the item. position comes straight from
     * the row and is used without a range check, so it must index connectedList.
     */
    private void selectedConnected( int position ) {
        clearSelected();
        T tem = connectedList.get(position);
        tem.setSelected(true);
        notifyAllAdapter();
        doSettings( tem );
    }
    private void selectedDisconnected( int position ) {
        clearSelected();
        T tem = disconnectedList.get(position);
        tem.setSelected(true);
        notifyAllAdapter();
        doSettings( tem );
    }

    private void selectedUserDefined( int position ) {
        clearSelected();
        // A negative position only clears the current selection and skips doSettings.
        if ( position >= 0 ) {
            final T tem = userDefineList.get(position);
            tem.setSelected(true);
            notifyAllAdapter();
            doSettings(tem);
        }
    }

    /**
     * Resets the flag on every item in all three lists, so the following setSelected(true) leaves
     * exactly one item marked.
     */
    private void clearSelected() {
        for ( T tem : connectedList ) {
            tem.setSelected(false);
        }
        for ( T tem : disconnectedList ) {
            tem.setSelected(false);
        }
        for ( T tem : userDefineList ) {
            tem.setSelected(false);
        }
    }

    /**
     * Redraws both lists so each radio button reflects the new flags; a null RecyclerView or
     * adapter ends in the catch and is only printed.
     */
    private void notifyAllAdapter() {
        try {
            ((DeviceListAdapter)connectedRV.getAdapter()).notifyDataSetChanged();
            ((DeviceListAdapter)disconnectedRV.getAdapter()).notifyDataSetChanged();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on layout passes; while the page is visible, it records LabelY as the scroller's window
     * Y plus the label's top offset. For example, a scroller at 200 and a label top of 48 give
     * 248.
     */
    @Override
    public void onGlobalLayout() {
        if ( getVisibility() == View.VISIBLE ) {
            int[] pos = {0,0};
            View label = findViewById(R.id.label_img_select);
            View scroller = findViewById(R.id.base_select_scroller);
            if ( label != null && scroller != null ) {
                scroller.getLocationInWindow(pos);
                LabelY = pos[1] + label.getTop();
            }
        }
    }

}
