/*
 * Binds each QuantumSet entry to a card in a RecyclerView. A card is either a device card, showing
 * name, connection status, signal bars, pair state and room icon, or, for an entry named "ADD", an
 * add card or a zero-width slot. Card sizes come from the HomePage's screenWidth and screenHeigth
 * when both are non-zero, and from dimension resources otherwise. One card at a time can open an
 * info panel: setInfoPosition stores infoPosition and infoVisibity and rebinds the old and new
 * cards. The panel holds a nested InfoLocationAdapter list, and its first fully visible row
 * becomes the focus, which getSelectItem reads back as a room index.
 */
package com.galrifen.menu.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.menu.home.dataset.QuantumSet;
import com.galrifen.menu.home.page.HomePage;
import com.galrifen.utils.EasyUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import lib.utils.ViewUtils;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * Single-view-type adapter whose only cross-bind state is the open info panel (infoPosition,
 * infoVisibity) plus the firstVisibile and firstComplete fields kept on each QuantumSet.
 */
public class QuantumAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, QuantumSet> {


    /**
     * The HomePage is both the click listener for every holder and the source of screen size, and
     * it is read on every bind, so it must not be null when binding starts.
     */
    private final HomePage instance;
    private Context context;
    /**
     * Index of the card whose info panel is open; onBindViewHolderImp compares it to the bound
     * position, and -1 matches no card.
     */
    private int infoPosition = -1;//nothing show
    /**
     * 0 hides the info panel on every card; 1 shows it only on the card at infoPosition; any other
     * value hides it everywhere through the final else of the panel section.
     */
    private int infoVisibity = 0;
    /**
     * Profile icon width as a fraction of screen width, with height 1.2 times that; a 1080 px wide
     * screen gives (int) 156.49 = 156 px wide and (int) 187.79 = 187 px high.
     */
    private float centerIconScale = 0.1449f;
    /**
     * Device card width and height as fractions of screen size; on a 1080x1920 screen a card is
     * (int) 680.4 = 680 px wide and 672 px high.
     */
    private float widthScale = 0.63f;
    private float heighScale = 0.35f;
    private int padding;

    /**
     * Hands the data set to the base adapter and keeps the page for click handling and sizing; the
     * context is kept separately for building the nested location lists.
     */
    public QuantumAdapter(HomePage homePage, Context context, @NonNull List<QuantumSet> dataSet) {
        super(context, dataSet);
        WeakReference<HomePage> homePageReference = new WeakReference<>(homePage);
        this.context = context;
        instance = homePageReference.get();
    }


    @Override
    protected boolean isAutoLoadEnable() {
        return false;
    }

    @Override
    protected int getInitItemCount() {
        return 0;
    }

    /**
     * Every holder gets the HomePage as its item click and long-click listener; binding later
     * registers the holder itself on individual child views such as info, cancel, add and delete.
     */
    @Override
    protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {
        View view = ViewUtils.inflateView(getContext(), parent, R.layout.home_quantum_list_content, false);
        BaseRecyclerViewHolder baseRecyclerViewHolder = new BaseRecyclerViewHolder(view);
        baseRecyclerViewHolder.setOnItemClickListener(instance);
        baseRecyclerViewHolder.setOnItemLongClickListener(instance);
        return baseRecyclerViewHolder;
    }

    /**
     * Binding runs in sections that can override one another: size and visibility by card kind,
     * then connection status, card status, info panel, pair status and room icon. Because views
     * are recycled, each branch sets both VISIBLE and GONE states explicitly. A later section
     * wins, so pair status 1 hides quantum_main even if card status 0 showed it.
     */
    @Override
    protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, final int position, final QuantumSet listItem) {
        holder.getLinearLayout(R.id.device_list_info).setOnClickListener(holder);
        holder.getView(R.id.info_cacel).setOnClickListener(holder);
        View rootLayout = holder.getView(R.id.quantum_root);

        // The name must be non-null; the literal "ADD" marks the placeholder entry instead of a
        // device.
        if (!listItem.getDeviceName().equals("ADD")) {
            holder.getTextView(R.id.quantum_name).setText(listItem.getDeviceName());
            holder.getView(R.id.quantum_main).setVisibility(View.VISIBLE);
            holder.getView(R.id.quantum_add).setVisibility(View.GONE);
            // Both screen sizes must be known to use the ratio fields; if either is 0, the card
            // falls back to fixed dimension resources.
            if (instance.screenHeigth != 0 && instance.screenWidth != 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (instance.screenWidth * widthScale), (int) (instance.screenHeigth * heighScale));
                rootLayout.setLayoutParams(layoutParams);

            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.home_client_card_width), (int) getContext().getResources().getDimension(R.dimen.home_client_card_out_height));
                rootLayout.setLayoutParams(layoutParams);
            }

            // Only a master device (getMaster() == 1) shows the master line and the card centre
            // view.
            if (listItem.getMaster() == 1) {
                holder.getView(R.id.master_line).setVisibility(View.VISIBLE);
                holder.getView(R.id.card_center).setVisibility(View.VISIBLE);

            } else {
                holder.getView(R.id.master_line).setVisibility(View.GONE);
                holder.getView(R.id.card_center).setVisibility(View.GONE);
            }
        } else {
            // The placeholder first hides every device view, then the branch below decides whether
            // the add view appears.
            holder.getView(R.id.quantum_main).setVisibility(View.GONE);
            holder.getView(R.id.quantum_add).setVisibility(View.GONE);
            holder.getView(R.id.quantum_new_icon).setVisibility(View.GONE);
            holder.getRelativeLayout(R.id.quantum_delete).setVisibility(View.GONE);
            holder.getView(R.id.quantum_list_info).setVisibility(View.GONE);
            holder.getView(R.id.quantum_pair).setVisibility(View.GONE);
            if (instance.screenHeigth != 0 && instance.screenWidth != 0) {
                // At position 4 the placeholder gets width 0 and its add view loses visibility and
                // listener, so it takes no horizontal space and cannot be clicked; its height is
                // still 1920 * 0.35 = 672 px on a 1920 px tall screen.
                if (position == 4) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, (int) (instance.screenHeigth * 0.35));
                    rootLayout.setLayoutParams(layoutParams);
                    holder.getView(R.id.quantum_add).setVisibility(View.GONE);
                    holder.getView(R.id.quantum_add).setOnClickListener(null);
                } else {
                    // At any other position the add card is 40% of screen width, e.g. 432 px on a
                    // 1080 px screen, and the holder receives its clicks.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (instance.screenWidth * 0.4), (int) (instance.screenHeigth * 0.35));
                    rootLayout.setLayoutParams(layoutParams);
                    holder.getView(R.id.quantum_add).setVisibility(View.VISIBLE);
                    holder.getView(R.id.quantum_add).setOnClickListener(holder);
                }

            } else {
                // Same position-4 rule as above, using dimension resources because the screen size
                // is not yet known.
                if (position == 4) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, (int) getContext().getResources().getDimension(R.dimen.home_client_card_out_height));
                    rootLayout.setLayoutParams(layoutParams);
                    holder.getView(R.id.quantum_add).setVisibility(View.GONE);
                    holder.getView(R.id.quantum_add).setOnClickListener(null);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.home_client_card_add_width), (int) getContext().getResources().getDimension(R.dimen.home_client_card_out_height));
                    rootLayout.setLayoutParams(layoutParams);
                    holder.getView(R.id.quantum_add).setVisibility(View.VISIBLE);
                    holder.getView(R.id.quantum_add).setOnClickListener(holder);
                }
            }
        }
        // The root background is reset to transparent on every bind, whatever the card kind.
        rootLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));


        // For the master, only OFFLINE versus any other status matters: both status texts and the
        // icon switch between offline and online, and signal bars are hidden.
        if (listItem.getMaster() == 1) {
            holder.getView(R.id.quantum_signal).setVisibility(View.GONE);
            holder.getTextView(R.id.info_connect_status_text).setText(listItem.getDeviceConnectStatus() == Definitions.ConnectionStatus.OFFLINE ? R.string.offline : R.string.online);
            holder.getTextView(R.id.connect_status_text).setText(listItem.getDeviceConnectStatus() == Definitions.ConnectionStatus.OFFLINE ? R.string.offline : R.string.online);
            holder.getImageView(R.id.connect_status_icon).setBackgroundResource(listItem.getDeviceConnectStatus() == Definitions.ConnectionStatus.OFFLINE ? R.drawable.iconoffline : R.drawable.icononline);
        } else {
            // Non-master devices fall into three cases: LAN, WIRElESS, and anything else treated
            // as offline.
            if (listItem.getDeviceConnectStatus() == Definitions.ConnectionStatus.LAN) {
                //LAN
                holder.getTextView(R.id.connect_status_text).setText(getContext().getResources().getString(R.string.online));
                holder.getView(R.id.quantum_signal).setVisibility(View.GONE);
                holder.getTextView(R.id.info_connect_status_text).setText(getContext().getResources().getString(R.string.lan));
                holder.getImageView(R.id.connect_status_icon).setBackgroundResource(R.drawable.icononline);

            } else if (listItem.getDeviceConnectStatus() == Definitions.ConnectionStatus.WIRElESS) {
                holder.getTextView(R.id.connect_status_text).setText(getContext().getResources().getString(R.string.online));
                holder.getView(R.id.quantum_signal).setVisibility(View.VISIBLE);
                // getBand() true picks R.string.fiveg and false picks R.string.twog for the info
                // panel's status line.
                holder.getTextView(R.id.info_connect_status_text).setText(getContext().getResources().getString(listItem.getBand() ? R.string.fiveg : R.string.twog));
                holder.getImageView(R.id.connect_status_icon).setBackgroundResource(R.drawable.icononline);
                Drawable D1, D2, D3;

                // Bars follow the signal value: 0 and anything at or above -60 light all three
                // bars, values strictly between -80 and -60 light two (e.g. -70), and -80 or below
                // lights none (e.g. -85).
                if (listItem.getSignal() == 0) {
                    D1 = getContext().getResources().getDrawable(R.drawable.signal_rect);
                    D2 = getContext().getResources().getDrawable(R.drawable.signal_rect);
                    D3 = getContext().getResources().getDrawable(R.drawable.signal_rect);
                } else if (listItem.getSignal() >= (-60)) {
                    D1 = getContext().getResources().getDrawable(R.drawable.signal_rect);
                    D2 = getContext().getResources().getDrawable(R.drawable.signal_rect);
                    D3 = getContext().getResources().getDrawable(R.drawable.signal_rect);
                } else if (listItem.getSignal() > -80 && listItem.getSignal() < (-60)) {
                    D1 = getContext().getResources().getDrawable(R.drawable.signal_rect);
                    D2 = getContext().getResources().getDrawable(R.drawable.signal_rect);
                    D3 = getContext().getResources().getDrawable(R.drawable.signal_rect_none);
                } else {
                    D1 = getContext().getResources().getDrawable(R.drawable.signal_rect_none);
                    D2 = getContext().getResources().getDrawable(R.drawable.signal_rect_none);
                    D3 = getContext().getResources().getDrawable(R.drawable.signal_rect_none);
                }

                // The three ImageViews take the chosen drawables left to right through the
                // EasyUtils helper.
                EasyUtils.setImageDrawable(holder.getImageView(R.id.signal1), D1);
                EasyUtils.setImageDrawable(holder.getImageView(R.id.signal2), D2);
                EasyUtils.setImageDrawable(holder.getImageView(R.id.signal3), D3);
            } else {
                // Reached for OFFLINE and for any status other than LAN or WIRElESS.
                holder.getTextView(R.id.connect_status_text).setText(getContext().getResources().getString(R.string.offline));
                holder.getTextView(R.id.info_connect_status_text).setText(getContext().getResources().getString(R.string.offline));
                holder.getView(R.id.connect_status_icon).setBackgroundResource(R.drawable.iconoffline);
                holder.getView(R.id.quantum_signal).setVisibility(View.GONE);
            }

        }
        // Card status applies only to device cards. 0 is normal mode and 1 is delete mode; any
        // other value leaves the visibility set by earlier sections.
        if (!listItem.getDeviceName().equals("ADD")) {
            switch (listItem.getDeviceCardStatus()) {
                case 0:
                    holder.getView(R.id.quantum_main).setVisibility(View.VISIBLE);
                    holder.getRelativeLayout(R.id.quantum_info1).setClickable(true);
                    holder.getRelativeLayout(R.id.quantum_info2).setClickable(true);
                    holder.getView(R.id.quantum_add).setVisibility(View.GONE);
                    holder.getRelativeLayout(R.id.quantum_delete).setVisibility(View.GONE);
                    break;
                // Delete mode hides the main content and new badge, disables both info areas and
                // shows the delete overlay, with the holder listening on the delete icon and the
                // delete body.
                case 1:
                    holder.getView(R.id.quantum_main).setVisibility(View.GONE);
                    holder.getRelativeLayout(R.id.quantum_info1).setClickable(false);
                    holder.getRelativeLayout(R.id.quantum_info2).setClickable(false);
                    holder.getView(R.id.quantum_new_icon).setVisibility(View.GONE);
                    holder.getView(R.id.quantum_add).setVisibility(View.GONE);
                    holder.getRelativeLayout(R.id.quantum_delete).setVisibility(View.VISIBLE);
                    holder.getView(R.id.home_delete_icon).setOnClickListener(holder);
                    holder.getView(R.id.home_delete_main).setOnClickListener(holder);
                    break;

            }
        }
        // The nested location list keeps its adapter on the recycled view, so the layout manager
        // and InfoLocationAdapter are created only on a view's first bind and reused afterwards.
        RecyclerView recyclerView = holder.getRecyclerView(R.id.quantum_type_list);
        InfoLocationAdapter infoLocationAdapter = (InfoLocationAdapter) recyclerView.getAdapter();
        if (infoLocationAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            infoLocationAdapter = new InfoLocationAdapter(context);
            recyclerView.setAdapter(infoLocationAdapter);
        }
        // The cast holds because the first bind installed a LinearLayoutManager on this
        // RecyclerView.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        final InfoLocationAdapter mAdapter = infoLocationAdapter;
        // With the panel closed, every card hides it and lets the device info area be clicked to
        // open it.
        if (infoVisibity == 0) {
            holder.getLinearLayout(R.id.quantum_list_info).setVisibility(View.GONE);
            holder.getLinearLayout(R.id.device_list_info).setClickable(true);
        } else if (infoVisibity == 1 && position == infoPosition) {
            holder.getLinearLayout(R.id.quantum_list_info).setVisibility(View.VISIBLE);
            holder.getView(R.id.quantum_main).setVisibility(View.GONE);
            holder.getLinearLayout(R.id.device_list_info).setClickable(false);
            holder.getRelativeLayout(R.id.quantum_info1);

            // firstVisibile is set by setInfoPosition when a panel opens, so only the first bind
            // afterwards scrolls the nested list to the device's room. Rows are offset by one:
            // room 2 scrolls to row 3, and with no room (-1) card 0 scrolls to row 1. Clearing the
            // flag keeps later rebinds from jumping back.
            if (listItem.firstVisibile) {
                int location;
                if (listItem.getLocationRoom() != -1) {
                    location = listItem.getLocationRoom() + 1;
                } else {
                    location = position + 1;
                }
                ConstantClass.printForLog(getClass(), "listItem.getLocationRoom() = " + listItem.getLocationRoom() + ",location=" + location);

                recyclerView.scrollToPosition(location);
                mAdapter.setFocusPosition(location);
                recyclerView.getChildAt(0);
                listItem.firstVisibile = false;
                // The first fully visible row is recorded at once, so getSelectItem has a value
                // even if the user never scrolls.
                listItem.firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
            }
            // One listener per card: the one of an earlier bind goes first.
            recyclerView.clearOnScrollListeners();
            // On each scroll the listener stores the first fully visible row on the item. It moves
            // the focus only for rows 1 to 7, so row 0, rows past 7 and -1 leave the focus
            // unchanged.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    listItem.firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (listItem.firstComplete > 0 && listItem.firstComplete <= 7) {
                        ConstantClass.printForLog(QuantumAdapter.this.getClass(), "onScrolled   getLocationRoom" + listItem.getLocationRoom() + ",firstComplete" + listItem.firstComplete);
                        mAdapter.setFocusPosition(listItem.firstComplete);
                    }

                }
            });

            if (getInfoPosition() == 0) {
                ConstantClass.printForLog(getClass(), "getMaster().getInternetDisconnected() = " + DeviceInformation.getInstance().getMasterSlaveData().getInternetDisconnected() + ",getDeviceConnectStatus" + listItem.getDeviceConnectStatus());
                if (DeviceInformation.getInstance().getMasterSlaveData().getInternetDisconnected() != 0) {
                    holder.getTextView(R.id.info_ip_bottom).setText("-");
                } else {
                    holder.getTextView(R.id.info_ip_bottom).setText(DeviceInformation.getInstance().getMasterSlaveData().getMaster().getIP());
                }
                holder.getTextView(R.id.info_serial_bottom).setText(DeviceInformation.getInstance().getMasterSlaveData().getMaster().getSerialNum());
            } else if (getInfoPosition() <= DeviceInformation.getInstance().getMasterSlaveData().getSlaver().size()) {
                if (DeviceInformation.getInstance().getMasterSlaveData().getSlaver().get(getInfoPosition() - 1).getIP().equals("0.0.0.0")) {
                    holder.getTextView(R.id.info_ip_bottom).setText("-");
                } else {
                    holder.getTextView(R.id.info_ip_bottom).setText(DeviceInformation.getInstance().getMasterSlaveData().getSlaver().get(getInfoPosition() - 1).getIP());
                }
                holder.getTextView(R.id.info_serial_bottom).setText(DeviceInformation.getInstance().getMasterSlaveData().getSlaver().get(getInfoPosition() - 1).getSerialNum());
            }
        } else {
            // Reached when infoVisibity is 1 but this card is not the open one; its panel stays
            // hidden and clickable.
            holder.getLinearLayout(R.id.quantum_list_info).setVisibility(View.GONE);
            holder.getLinearLayout(R.id.device_list_info).setClickable(true);
        }

        // Pair status 0 is normal, with the new badge shown only when getNew() == 1. Status 1
        // shows the pairing overlay and status 2 the failure overlay, and both hide the main
        // content and badge. Other values leave visibility unchanged.
        if (listItem.getPairStatus() == 0) {
            holder.getView(R.id.quantum_pair).setVisibility(View.GONE);
            holder.getView(R.id.quantum_fail).setVisibility(View.GONE);
            View newView = holder.getView(R.id.quantum_new_icon);
            if (listItem.getNew() == 1) {
                ConstantClass.printForLog(getClass(), "position = " + position + ",listItem.getNew() = " + listItem.getNew() + "getSerialNo() = " + listItem.getSerialNo());
                newView.setVisibility(View.VISIBLE);
            } else {
                newView.setVisibility(View.GONE);
            }
            // Raises the badge within its parent so it draws above its siblings.
            newView.bringToFront();
        } else if (listItem.getPairStatus() == 1) {
            holder.getView(R.id.quantum_pair).setVisibility(View.VISIBLE);
            holder.getView(R.id.quantum_fail).setVisibility(View.GONE);
            holder.getView(R.id.quantum_main).setVisibility(View.GONE);
            holder.getView(R.id.quantum_new_icon).setVisibility(View.GONE);
        } else if (listItem.getPairStatus() == 2) {
            holder.getView(R.id.quantum_fail).setVisibility(View.VISIBLE);
            holder.getView(R.id.quantum_pair).setVisibility(View.GONE);
            holder.getView(R.id.quantum_main).setVisibility(View.GONE);
            holder.getView(R.id.quantum_new_icon).setVisibility(View.GONE);
        }

        // The profile icon is resized in place on its existing layout params on every bind.
        ImageView quantum_profile_icon = holder.getImageView(R.id.quantum_profile_icon);
        // If screenWidth is still 0, the icon gets size 0.
        quantum_profile_icon.getLayoutParams().height = (int) (instance.screenWidth * centerIconScale * 1.2f);
        quantum_profile_icon.getLayoutParams().width = (int) (instance.screenWidth * centerIconScale);

        // With no room (-1), positions 0 to 3 fall back to living room, dining room, bedroom 1 and
        // bedroom 2 in that order. Positions 4 and up leave the icon and label unchanged. A room
        // code not listed below also leaves them unchanged.
        switch (listItem.getLocationRoom()) {
            case -1:
                if (position == 0) {
                    Glide.with(getContext()).load(R.drawable.ic_room_livingroom_black).fitCenter().into(quantum_profile_icon);
                    holder.getTextView(R.id.quantum_profile_txt).setText(R.string.living_room);
                } else if (position == 1) {
                    Glide.with(getContext()).load(R.drawable.ic_room_dining_black).fitCenter().into(quantum_profile_icon);
                    holder.getTextView(R.id.quantum_profile_txt).setText(R.string.dining_room);
                } else if (position == 2) {
                    Glide.with(getContext()).load(R.drawable.ic_room_bedroom_1_black).fitCenter().into(quantum_profile_icon);
                    holder.getTextView(R.id.quantum_profile_txt).setText(R.string.bed_room1);
                } else if (position == 3) {
                    Glide.with(getContext()).load(R.drawable.ic_room_bedroom_2_black).fitCenter().into(quantum_profile_icon);
                    holder.getTextView(R.id.quantum_profile_txt).setText(R.string.bed_room2);
                }
                break;
            // Glide loads the drawable resource into the icon with fitCenter scaling; each room
            // code maps to one icon and one label.
            case Definitions.Location.LIVING_ROOM:
                Glide.with(getContext()).load(R.drawable.ic_room_livingroom_black).fitCenter().into(quantum_profile_icon);
                holder.getTextView(R.id.quantum_profile_txt).setText(R.string.living_room);
                break;
            case Definitions.Location.DINING_ROOM:
                Glide.with(getContext()).load(R.drawable.ic_room_dining_black).fitCenter().into(quantum_profile_icon);
                holder.getTextView(R.id.quantum_profile_txt).setText(R.string.dining_room);
                break;
            case Definitions.Location.BEDROOM:
                Glide.with(getContext()).load(R.drawable.ic_room_bedroom_1_black).fitCenter().into(quantum_profile_icon);
                holder.getTextView(R.id.quantum_profile_txt).setText(R.string.bed_room1);
                break;
            case Definitions.Location.ROOM1:
                Glide.with(getContext()).load(R.drawable.ic_room_bedroom_2_black).fitCenter().into(quantum_profile_icon);
                holder.getTextView(R.id.quantum_profile_txt).setText(R.string.bed_room2);
                break;
            case Definitions.Location.ROOM2:
                Glide.with(getContext()).load(R.drawable.ic_room_bedroom_3_black).fitCenter().into(quantum_profile_icon);
                holder.getTextView(R.id.quantum_profile_txt).setText(R.string.bed_room3);
                break;
            case Definitions.Location.KITCHEN:
                Glide.with(getContext()).load(R.drawable.ic_room_kitchen_black).fitCenter().into(quantum_profile_icon);
                holder.getTextView(R.id.quantum_profile_txt).setText(R.string.kitchen);
                break;
            case Definitions.Location.BATH_ROOM:
                Glide.with(getContext()).load(R.drawable.ic_room_bathroom_black).fitCenter().into(quantum_profile_icon);
                holder.getTextView(R.id.quantum_profile_txt).setText(R.string.bath_room);
                break;

        }
    }

    /**
     * Opens or closes the info panel; it is annotated to run on the UI thread. An index with no
     * item returns early, so neither infoVisibity nor infoPosition changes. Otherwise the old and
     * new cards are rebound: opening 2 while 0 is open notifies 0 and then 2.
     */
    @UiThread
    public void setInfoPosition(int location, int infoVisibity) {
        QuantumSet listItem = BaseAdapterHelper.getListItem(getCollection(), location);
        if (listItem == null) {
            ConstantClass.printForLog(getClass(), "setInfoPosition listItem is null");
            return;
        }
        this.infoVisibity = infoVisibity;
        // The old index is kept so the card that had the panel can be rebound and hide it.
        int temp = infoPosition;
        if (infoVisibity == 1) {
            // Opening marks the item so its next bind scrolls the nested list to its room.
            listItem.firstVisibile = true;
        }

        // Indices in range become the open card; anything else becomes -1, which matches no card
        // during binding.
        if (location >= 0 && location <= getCollectionSize()) {
            infoPosition = location;
        } else {
            infoPosition = -1;
        }

        // -1 means no card had the panel, so there is nothing old to rebind.
        if (temp != -1) {
            notifyItemChanged(temp);
        }
        if (infoPosition != -1) {
            notifyItemChanged(infoPosition);
        }
        ConstantClass.printForLog(getClass(), "setInfoPosition infoPosition=" + infoPosition + ",infoVisibity=" + infoVisibity + ",oldPos=" + temp);
    }

    /**
     * Empties the collection, calls postNotify, then adds the new entries and calls postNotify
     * again; infoPosition and infoVisibity are not touched, so an open panel keeps its index
     * across the swap.
     */
    public void updateListWithNotify(@NonNull List<QuantumSet> mNewList) {
        clearItems();
        postNotify();
        addItems(mNewList);
        postNotify();
    }

    public int getInfoPosition() {
        return infoPosition;
    }

    /**
     * Converts the open card's first fully visible nested row back to a room index by undoing the
     * +1 offset used when scrolling, so row 3 gives 2. It returns 0 when infoPosition has no item,
     * e.g. -1, or when the row is 0.
     */
    public int getSelectItem() {
        QuantumSet listItem = BaseAdapterHelper.getListItem(getCollection(), infoPosition);
        if (listItem == null) {
            ConstantClass.printForLog(getClass(), "getSelectItem listItem is null");
            return 0;
        }
        if (listItem.firstComplete == 0) {
            return 0;
        }
        return listItem.firstComplete - 1;
    }
}
