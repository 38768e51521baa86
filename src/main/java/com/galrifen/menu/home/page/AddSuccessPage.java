/*
 * Shows the result of a device search as a horizontal carousel of found slave devices, with the
 * selected device's model name and serial number printed below it. findView fills device_list with
 * the indices 0 to n-1 of the search's slave list, gives that same list to SlaverAdapter and
 * selects the first card. When a scroll settles, the listener works out a new nowPosition, and
 * changeSelector rebuilds checkList and asks the adapter to rebind every card. The adapter reads
 * checkList and writes the two labels through its reference to the page, so both sides share that
 * state. The retry, next and back controls each broadcast a navigation request, and next also
 * passes nowPosition as the chosen slave index.
 */
package com.galrifen.menu.home.page;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;
import lib.widget.recyclerview.CustomRecyclerView;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class AddSuccessPage extends BasePage {

    private TextView add_success_tip,model_name,serial_number,add_success_retry,add_success_next;
    private ImageView success_back,slaver_check;
    private CustomRecyclerView slaver_list;
    private CustomRecyclerView slaver_selected_tab;
    private SlaverAdapter adapter;
    /**
     * Holds positions 0 to n-1 into the slave list, not the devices themselves; the adapter keeps
     * this same list object as its positions, so clearing or refilling it changes what the adapter
     * counts.
     */
    private List<Integer> device_list = new ArrayList<>();
    /**
     * One flag per entry of device_list, true only at nowPosition; it is null until changeSelector
     * first runs, and the adapter then treats every card as checked.
     */
    private List<Boolean> checkList;
    private boolean addSlaverDecoration = true;
    /**
     * Index of the selected card in device_list, starting at the first card; it is also the
     * slave.index sent when next is pressed.
     */
    private int nowPosition = 0;

    public AddSuccessPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_add_success;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }
    @Override
    protected void onBackgroundChangeImp(View rootView) {

    }

    @Override
    public void findView() {
        add_success_tip = (TextView) findViewById(R.id.add_success_tip);
        add_success_retry = (TextView) findViewById(R.id.add_success_retry);
        add_success_next = (TextView) findViewById(R.id.add_success_next);
        model_name = (TextView) findViewById(R.id.model_name);
        serial_number = (TextView) findViewById(R.id.serial_number);
        success_back = (ImageView) findViewById(R.id.success_back);
        slaver_check = (ImageView) findViewById(R.id.slaver_check);

        slaver_list = (CustomRecyclerView) findViewById(R.id.slaver_list);
        slaver_list.setScrollable(true);
        if(device_list!=null){
            addSlaverDecoration = false;
        }
        // Cleared before refilling so that running findView again does not append a second run of
        // indices.
        device_list.clear();
        Log.e("ddd","=========> DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().size() = "+DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().size());

        for(int i = 0; i<DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().size();i++){
            device_list.add(i);
        }
        Log.e("xxx","=========> device_list = "+device_list);
        // The adapter receives this page and device_list itself, so it can read checkList and
        // write model_name and serial_number while binding.
        adapter = new SlaverAdapter(this,getContext(),device_list);
        slaver_list.setAdapter(adapter);
        slaver_list.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));
        Log.e("xxx","=========> ItemDecoration = "+(ViewUtils.getWidth(getContext())/5));
        // Change animations are turned off so the notifyItemChanged calls made on each selection
        // rebind cards in place without a cross-fade.
        slaver_list.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemAnimator animator = slaver_list.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Builds checkList for nowPosition 0 so that the first card starts as the selected one.
        changeSelector();
        // When scrolling stops, pick the selected device from the visible items
        slaver_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With a non-empty list, both completely-visible lookups return -1 when no
                    // card is fully on screen, and then only the last branch below can match.
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int firstVisibleItem = manager.findFirstCompletelyVisibleItemPosition();
                    int nowVisibleItem = manager.findFirstVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    Log.e("xxx","========> nowVisibleItem = "+nowVisibleItem);

                    // The last-item case is tested first, so when every item fits on screen the
                    // last one is selected. In the middle, the item after the first partly visible
                    // one is taken, e.g. a half-hidden item 2 selects 3, and never one past the last.
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        // With 4 cards and the last one fully visible, lastVisibleItem is 3 and
                        // totalItemCount is 4, so nowPosition becomes 3 even when card 0 is also
                        // fully visible.
                        nowPosition = device_list.size()-1;
                    }else if(firstVisibleItem==0){
                        nowPosition = 0;
                    }else{
                        nowPosition = Math.min(nowVisibleItem+1, device_list.size()-1);
                    }
                    // Rebuilds checkList for the new position and asks the adapter to rebind the
                    // cards.
                    changeSelector();
                }
            }
        });
        // The tip is parsed as HTML so that markup in the string resource shows as styled text.
        add_success_tip.setText(Html.fromHtml(getResources().getString(R.string.result_check_tip)));
        add_success_retry.setOnClickListener(this);
        add_success_next.setOnClickListener(this);
        success_back.setOnClickListener(this);
    }

    /**
     * Builds a fresh list that is true only at nowPosition; for example, 3 devices with
     * nowPosition 1 give [false, true, false]. It then passes nowPosition - 1 (or 0 at the start)
     * on to notifySelector.
     */
    private void changeSelector(){
        checkList = new ArrayList<>();
        for(int i = 0;i<device_list.size();i++){
            if(i==nowPosition) {
                checkList.add(true);
            }else{
                checkList.add(false);
            }
        }
        if(nowPosition!=0){
            notifySelector(nowPosition-1);
        }else{
            notifySelector(nowPosition);
        }
    }

    /**
     * Calls notifyItemChanged for every index in checkList, so every card rebinds against the new
     * flags; a failure from getSlaverAdapter is printed and the loop moves on. The index argument
     * is used only for updateModel.
     */
    private void notifySelector(int index){
        Log.e("xxx","========>notifySelector index = "+index);
        for(int i = 0; i < checkList.size(); i++){
            try {
                getSlaverAdapter().setslaverPosition(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Errors such as an index outside the slave list are printed rather than thrown, which
            // leaves the labels unchanged.
            updateModel(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases the model name; a null name or an index outside the slave list throws here, and
     * notifySelector catches it.
     */
    private void updateModel(int index){
        model_name.setText(DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(index).getModelName().toUpperCase());
        serial_number.setText(DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(index).getSerialNum());
    }

    /**
     * Throws a checked Exception instead of returning null, so every caller must catch it.
     */
    private SlaverAdapter getSlaverAdapter() throws Exception {
        if (slaver_list == null || slaver_list.getAdapter() == null) {
            throw new Exception("xx adapter is null");
        }
        return (SlaverAdapter) slaver_list.getAdapter();
    }

    /**
     * Uses the two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY on Android N and later, and
     * the one-argument form on earlier versions.
     */
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @Override
    protected void onClickedTitleBarLeftButton() {

    }

    @Override
    protected void onClickedTitleBarRightButton() {

    }

    @Override
    protected void onClickedOthersImp(int id) {
        // Every branch sends the same next action and differs only in page.key; only
        // add_success_next adds slave.index, which is read from nowPosition at the moment of the
        // click.
        switch (id){
            case R.id.add_success_retry:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next").putExtra("page.key",ConstantClass.HomeIcons.hsearch).broadcast(getContext());
                break;
            case R.id.add_success_next:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next").putExtra("page.key",ConstantClass.HomeIcons.hdone).putExtra("slave.index",nowPosition).broadcast(getContext());
                break;
            case R.id.success_back:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next").putExtra("page.key",ConstantClass.HomeIcons.hAddStart).broadcast(getContext());
                break;
        }
    }

    private static class SlaverAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, Integer> {
        /**
         * The owning page; binding reads its checkList and writes its model_name and
         * serial_number.
         */
        private final AddSuccessPage instance;

        public SlaverAdapter(AddSuccessPage page, Context context, @NonNull List<Integer> dataList) {
            super(context, dataList);
            this.context = context;
            // positions is the same list object the page passed in, so positions.size() always
            // follows device_list.
            positions = dataList;
            WeakReference<AddSuccessPage> m_refPage = new WeakReference<>(page);
            instance = m_refPage.get();
        }

        private Context context;
        private List<Integer> positions;

        @Override
        protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {
            return new BaseRecyclerViewHolder(ViewUtils.inflateView(context, parent, R.layout.slaver_device_content, false));
        }

        @Override
        protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int position, Integer listItem) {
            LinearLayout.LayoutParams slaverLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            Log.e("success","==========>onBindViewHolderImp position = "+position);

            // First and last items get extra margin so they can be centered on screen
            int border = ViewUtils.getWidth(getContext()) / 2 - holder.getRelativeLayout(R.id.slaver2_device).getLayoutParams().width / 2;
            // A single item takes this branch only, so it gets no right-hand border. Every other
            // card is spaced by a seventh of the screen.
            if(position==0){
                // With a 1080-pixel screen and a 300-pixel card, border is 540 - 150 = 390, so the
                // first card's left edge sits 390 pixels in and its centre lands at 540.
                slaverLayoutParams.setMargins(border, 0, 0, 0);
            }else if(position==positions.size()-1){
                // On the same 1080-pixel screen, the gap before each later card is 1080 / 7 = 154
                // pixels by integer division, and the last card also gets the 390-pixel right
                // margin.
                slaverLayoutParams.setMargins(ViewUtils.getWidth(getContext()) / 7, 0, border, 0);
            }else{
                slaverLayoutParams.setMargins(ViewUtils.getWidth(getContext()) / 7, 0, 0, 0);
            }

            ConstantClass.printForLog(getClass(),"==========>onBindViewHolderImp position = "+position+",getModelName = "+DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(position).getModelName()+",getSerialNum = "+DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(position).getSerialNum());
            // checkList is read by position, so it needs at least as many entries as the adapter
            // has items; changeSelector sizes it from device_list, which is the adapter's own
            // list.
            if(instance.checkList!=null){
                if(instance.checkList.get(position)){
                    EasyUtils.setBlocked(holder.getImageView(R.id.slaver_check),true);
                    // The checked card also writes the page's labels during binding, alongside
                    // updateModel.
                    instance.model_name.setText(DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(position).getModelName().toUpperCase());
                    instance.serial_number.setText(DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(position).getSerialNum());
                    ConstantClass.printForLog(getClass(),"==========>onBindViewHolderImp model_name = "+instance.model_name.getText()+",serial_number="+instance.serial_number.getText());
                }else{
                    EasyUtils.setBlocked(holder.getImageView(R.id.slaver_check),false);
                }
            }else{
                // Before checkList exists, every bound card is marked and overwrites the labels,
                // so the last card bound decides what the labels show.
                EasyUtils.setBlocked(holder.getImageView(R.id.slaver_check),true);
                instance.model_name.setText(DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(position).getModelName().toUpperCase());
                instance.serial_number.setText(DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(position).getSerialNum());
                ConstantClass.printForLog(getClass(),"==========>onBindViewHolderImp model_name = "+instance.model_name.getText()+",serial_number="+instance.serial_number.getText());
            }
            // A lone device leaves nothing to choose between, so its check mark is hidden.
            if((positions.size()==1)&&(position ==0)){
                holder.getImageView(R.id.slaver_check).setVisibility(View.GONE);
            }else{
                holder.getImageView(R.id.slaver_check).setVisibility(View.VISIBLE);
            }
            slaverLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            holder.getLinearLayout(R.id.slaver_layout).setLayoutParams(slaverLayoutParams);
            holder.getRelativeLayout(R.id.slaver2_device).setVisibility(View.VISIBLE);
        }

        @Override
        protected int getInitItemCount() {
            return 0;
        }

        @Override
        protected boolean isAutoLoadEnable() {
            return false;
        }

        /**
         * Schedules a rebind of one card; notifySelector calls it once for each index.
         */
        public void setslaverPosition(int selectPosition){
            notifyItemChanged(selectPosition);
        }
    }
}
