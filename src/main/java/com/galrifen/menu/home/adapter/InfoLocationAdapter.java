/*
 * Lists seven rooms between two blank header rows, one at position 0 and one at position 8. The
 * focused room shows a white icon and white text, and every other room shows a gray icon and
 * another text colour. setFocusPosition records the new focus and redraws the old and new rows on
 * the main activity's UI thread. The binding code then picks the icon and colour from the stored
 * focus.
 */
package com.galrifen.menu.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;

public class InfoLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int TYPE_NORMAL = 0;
    private int TYPE_HEADER = 1;
    private Context context;
    /**
     * Holds an adapter position, not an array index. The default 1 is the first room, because
     * position 0 is the header.
     */
    private int focusPosition= 1;

    /**
     * This array and the two drawable arrays are parallel and share the same room order. Adapter
     * position p maps to index p - 1 in each.
     */
    private int mLocation[] = {
            R.string.living_room,
            R.string.dining_room,
            R.string.bed_room1,
            R.string.bed_room2,
            R.string.bed_room3,
            R.string.kitchen,
            R.string.bath_room
    };

    private int mBlackDrawable[] = {
            R.drawable.ic_room_livingroom_gray,
            R.drawable.ic_room_dining_gray,
            R.drawable.ic_room_bedroom_1_gray,
            R.drawable.ic_room_bedroom_2_gray,
            R.drawable.ic_room_bedroom_3_gray,
            R.drawable.ic_room_kitchen_gray,
            R.drawable.ic_room_bathroom_gray
    };

    private int[] mWhiteDrawable = {
            R.drawable.ic_room_livingroom_white,
            R.drawable.ic_room_dining_white,
            R.drawable.ic_room_bedroom_1_white,
            R.drawable.ic_room_bedroom_2_white,
            R.drawable.ic_room_bedroom_3_white,
            R.drawable.ic_room_kitchen_white,
            R.drawable.ic_room_bathroom_white
    };


    public InfoLocationAdapter(Context cc) {
        context = cc;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //设置要进行加载的界面
        RecyclerView.ViewHolder holder = null;
        View v;
        // viewType comes from getItemViewType, so both header rows get the empty head layout and
        // rooms get the icon-and-text layout.
        if (viewType == TYPE_NORMAL) {
            v = LayoutInflater.from(context).inflate(R.layout.home_quantum_list_info_location, parent, false);
            holder = new InfoLocationAdapter.Holder(v);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(context).inflate(R.layout.home_quantum_list_info_location_head, parent, false);
            holder = new InfoLocationAdapter.HeadHolder(v);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConstantClass.printForLog(getClass(),"info onBindViewHolder position = " + position);
        // Skips both header rows: position 0 fails the first test and position length + 1 fails
        // the second. Only header rows use HeadHolder, so the cast below is valid.
        if (position != 0 && position <= mLocation.length) {
            //录入控件要显示的数据
            InfoLocationAdapter.Holder mHoder = (InfoLocationAdapter.Holder) holder;

            if (focusPosition == 1 && position == 1){
                mHoder.image.setImageResource(this.mWhiteDrawable[0]);
                mHoder.text.setText(this.mLocation[0]);
                mHoder.text.setTextColor( context.getResources().getColor(R.color.colorWhite));
            }else if (position == focusPosition) {

                // Example: with focus 3, position 3 reads index 2, giving the first bedroom with
                // its white icon.
                mHoder.image.setImageResource(this.mWhiteDrawable[position - 1]);
                mHoder.text.setText(this.mLocation[position - 1]);
                mHoder.text.setTextColor( context.getResources().getColor(R.color.colorWhite));

            } else {

                // Unfocused rooms use the gray icon and the info-type text colour.
                mHoder.image.setImageResource(this.mBlackDrawable[position - 1]);
                mHoder.text.setText(this.mLocation[position - 1]);
                mHoder.text.setTextColor( context.getResources().getColor(R.color.home_card_info_type_text_color));

            }
        }
    }

    public class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // Seven rooms plus the two header rows gives 9.
        return this.mLocation.length + 2;
    }


    @Override
    public int getItemViewType(int position) {
        // 第一个和最后一个item设置为header类型
        if (position == 0 || position == this.mLocation.length + 1) {
            return TYPE_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }


    public class Holder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text;


        public Holder(View itemView) {
            super(itemView);
            // Both views must exist in the room layout; Holder is only created for TYPE_NORMAL
            // rows.
            image = itemView.findViewById(R.id.info_location_src);
            text = itemView.findViewById(R.id.info_location_txt);
        }
    }

    public void setFocusPosition(int position) {
        int temp = focusPosition;
        focusPosition = position;
        ConstantClass.printForLog(getClass(),"setFocusPosition old = " + temp + ",focusPosition = " + focusPosition);
        // A redraw happens only when the focus changes and the new value is not the leading
        // header. The field is still updated when the value is 0, so the rows show the new focus
        // the next time they rebind.
        if (focusPosition != temp && focusPosition != 0){
            MainActivity mainActivity = MainActivity.getMainActivity();
            if (mainActivity != null) {
                // temp is captured when the call is made, but the lambda reads focusPosition when
                // it runs. A second call before it runs therefore refreshes the newer focus.
                mainActivity.runOnUiThread(() -> {
                    ConstantClass.printForLog(getClass(),"setFocusPosition update old = " + temp + ",focusPosition = " + focusPosition);
                    // Any exception from the notify calls is swallowed, so no rows are refreshed
                    // by this call.
                    try{
                        notifyItemChanged(temp);
                        notifyItemChanged(focusPosition);
                    }catch (Exception e){

                    }
                });
            }
        }
    }

}
