/*
 * Binds directory tree nodes into list rows. The view holder looks up the arrow, name and settings
 * views from the item_dir layout once, and bindView fills them for each node. The arrow is turned
 * to show expanded state and hidden for nodes without children. Node content must be a Dir, or the
 * cast fails.
 */
package lib.widget.recyclertreeview_lib.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;

import lib.widget.recyclertreeview_lib.TreeNode;
import lib.widget.recyclertreeview_lib.TreeViewBinder;
import lib.widget.recyclertreeview_lib.bean.Dir;

public class DirectoryNodeBinder extends TreeViewBinder<DirectoryNodeBinder.ViewHolder> {

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        // Reset the rotation before resetting the arrow image
        holder.ivArrow.setRotation(0);
        holder.ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);
        // Expanded nodes show the right-pointing arrow turned 90 degrees; collapsed ones keep it
        // as drawn.
        int rotateDegree = node.isExpand() ? 90 : 0;
        holder.ivArrow.setRotation(rotateDegree);
        Dir dirNode = (Dir) node.getContent();
        holder.tvName.setText(dirNode.dirName);

        if (!node.hasChild()) {
            // INVISIBLE rather than GONE keeps the arrow's space in the row for leaf nodes.
            holder.ivArrow.setVisibility(View.INVISIBLE);
        } else {
            // Recycled holders may carry a hidden arrow from a leaf, so visibility must be
            // restored here.
            holder.ivArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dir;
    }

    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        private ImageView ivArrow;
        private TextView tvName;
        private View confirm;

        public ViewHolder(View rootView) {
            super(rootView);
            this.ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
            this.confirm = rootView.findViewById(R.id.dir_setting_btn);
        }

        public ImageView getIvArrow() {
            return ivArrow;
        }

        public View getConfirmView() { return confirm; }

        public TextView getTvName() {
            return tvName;
        }
    }
}
