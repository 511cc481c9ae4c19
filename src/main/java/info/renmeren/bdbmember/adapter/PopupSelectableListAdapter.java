/*
 * Shows a single-choice list, normally inside a dialog, that writes the chosen label into an
 * EditText. A row's checkbox is checked only when its label equals the stored selected text, which
 * the caller passes in so that reopening the list pre-checks the current choice. A tap while the
 * dialog is showing records the tapped label unless its row is already checked. The tap then
 * rebinds the rows, dismisses the dialog and copies the label into the field.
 */
package info.renmeren.bdbmember.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import info.renmeren.bdbmember.R;

public class PopupSelectableListAdapter extends RecyclerView.Adapter<PopupSelectableListAdapter.MyViewHolder> {

    private Context mContext;
    private String[] mArrItems;
    /**
     * Null or empty means no row is checked; matching uses String.equals, so it is exact and
     * case-sensitive.
     */
    private String mSelectedText = "";
    private EditText mEtField;
    private Dialog mDialog;

    public PopupSelectableListAdapter(Context context, String[] arrItems, EditText etField, Dialog dialog,
            String selectedText) {
        mContext = context;
        mArrItems = arrItems;
        this.mEtField = etField;
        this.mDialog = dialog;
        mSelectedText = selectedText;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_selectable_popup, parent,
                false);

        return new MyViewHolder(itemView);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvName.setText(mArrItems[position]);
        // Every path sets the checkbox explicitly so recycled rows do not carry a stale check;
        // e.g. items {"Red","Blue"} with "Blue" selected check row 1 only.
        if (mSelectedText == null || "".equals(mSelectedText)) {
            holder.cbIcon.setChecked(false);
        } else {
            if (mArrItems[position].equals(mSelectedText)) {
                holder.cbIcon.setChecked(true);
            } else {
                holder.cbIcon.setChecked(false);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the label and checkbox from the tapped row view, so the value taken is
                // what that row currently displays.
                TextView tvItemText = v.findViewById(R.id.selectable_popup_list_tv_name);
                CheckBox cbIcon = v.findViewById(R.id.selectable_popup_list_cb_icon);
                // Taps are acted on only while the dialog exists and is showing, so a tap arriving
                // after dismissal changes nothing.
                if (mDialog != null && mDialog.isShowing()) {
                    // Tapping the already-checked row leaves the selection as it is, but still
                    // closes the dialog and rewrites the field.
                    if (cbIcon.isChecked()) {

                    } else {
                        mSelectedText = tvItemText.getText().toString();
                    }
                    // Rebinds every row so the checkmark moves to the newly selected label if the
                    // list is shown again.
                    notifyDataSetChanged();
                    mDialog.dismiss();
                    mEtField.setText(tvItemText.getText().toString());
                    if (mEtField.getText().toString().trim().equals(R.string.default_country)) {

                    }
                }
            }
        });

    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        // The row count is the item array's length, so the constructor needs a non-null array.
        return mArrItems.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private CheckBox cbIcon;

        /**
         * @param view
         */
        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.selectable_popup_list_tv_name);
            cbIcon = view.findViewById(R.id.selectable_popup_list_cb_icon);
        }
    }

}
