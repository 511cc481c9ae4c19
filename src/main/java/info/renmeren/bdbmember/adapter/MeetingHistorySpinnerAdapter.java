/*
 * Supplies spinner rows that pair a colour swatch with a status label, one row for each
 * StatusDetails entry in the list it is given.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.model.StatusDetails;

import java.util.ArrayList;

public class MeetingHistorySpinnerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with its argument, so the empty default list is never used.
     */
    private ArrayList<StatusDetails> mLstDetails = new ArrayList<>();

    public MeetingHistorySpinnerAdapter(Context context, ArrayList<StatusDetails> lstDetails) {
        this.context = context;
        this.mLstDetails = lstDetails;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mLstDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A fresh row is inflated on each call, with no parent, and filled from the entry at position:
     * the swatch background takes its colour int and the text view takes its label.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.item_list_status_spinner, null);
        View statusColorView = view.findViewById(R.id.item_spinner_iv_status_color);
        TextView statusText = view.findViewById(R.id.item_spinner_iv_status_text);
        statusColorView.setBackgroundColor(mLstDetails.get(position).getStatusColor());
        statusText.setText(mLstDetails.get(position).getStatusText());
        return view;
    }
}
