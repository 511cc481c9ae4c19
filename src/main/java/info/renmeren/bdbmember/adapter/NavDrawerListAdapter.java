/*
 * Binds an array of drawer menu labels to rows and highlights at most one of them: the row whose
 * index equals the stored clicked position. On each bind, the row position is compared with that
 * index. The match gets the selected style: side marker visible, bold typeface, larger text. Every
 * other row gets the default style: marker invisible, light typeface, smaller text. refreshAdapter
 * replaces the index and rebinds every row, which is how the highlight moves from one item to
 * another.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.viratallottee.HomeActivity;

public class NavDrawerListAdapter extends RecyclerView.Adapter<NavDrawerListAdapter.MyViewHolder> {

    private Context mContext;
    private String[] mArrMenuItems;
    private HomeActivity mHomeActivity;
    /**
     * Index of the highlighted row; a value outside 0..length-1 leaves every row in the default
     * style.
     */
    private int mClickedPosition = 0;
    /**
     * Passed to TextView.setTextSize(float), which reads the value as scaled pixels (sp).
     */
    private static final float SIZE_SELECTED = 21;
    private static final float SIZE_DEFAULT = 16;

    /**
     * @param context
     * @param arrMenuItems
     * @param homeActivity
     * @param clickedPosition
     */
    public NavDrawerListAdapter(Context context, String[] arrMenuItems, HomeActivity homeActivity, int clickedPosition) {
        mContext = context;
        mHomeActivity = homeActivity;
        mArrMenuItems = arrMenuItems;
        mClickedPosition = clickedPosition;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_nav_drawer, parent, false);

        return new MyViewHolder(itemView);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvName.setText(mArrMenuItems[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Both branches set all three properties because RecyclerView reuses holders, so a
        // recycled row must shed any bold, enlarged style left from the row it showed before.
        if (position == mClickedPosition) {
            holder.vSide.setVisibility(View.VISIBLE);
            holder.tvName.setTypeface(Helper.getBoldTypeface(mContext));
            holder.tvName.setTextSize(SIZE_SELECTED);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so labels do not shift sideways
            // when the highlight moves.
            holder.vSide.setVisibility(View.INVISIBLE);
            holder.tvName.setTypeface(Helper.getLightTypeface(mContext));
            holder.tvName.setTextSize(SIZE_DEFAULT);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        // The row count is the label array's length, so the constructor needs a non-null array.
        return mArrMenuItems.length;
    }

    /**
     * Refreshes the current clicked position and refreshes the list
     * 
     * @param position
     */
    public void refreshAdapter(int position) {
        mClickedPosition = position;
        // Rebinding all rows restyles both the old and new highlight; e.g. refreshAdapter(2) after
        // position 0 returns row 0 to the default style and enlarges row 2.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View vSide;

        /**
         * @param view
         */
        public MyViewHolder(View view) {
            super(view);
            vSide = view.findViewById(R.id.nav_list_nav_v_side);
            tvName = view.findViewById(R.id.nav_list_nav_tv_name);
        }
    }
}
