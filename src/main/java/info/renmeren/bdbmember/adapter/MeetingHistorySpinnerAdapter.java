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

/**
 * Spinner adapter that shows a colour swatch and text for each status.
 */
public class MeetingHistorySpinnerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflter;
    private ArrayList<StatusDetails> mLstDetails = new ArrayList<>();

    public MeetingHistorySpinnerAdapter(Context applicationContext, ArrayList<StatusDetails> lstDetails) {
        this.context = applicationContext;
        this.mLstDetails = lstDetails;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return mLstDetails.size();
    }

    /**
     * Returns null and id 0 for every position, so selection handlers must read the status from
     * the original list by index.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and the recycled view is ignored. Inflating with a
        // null parent means the root layout params from the XML are not applied.
        view = inflter.inflate(R.layout.item_list_status_spinner, null);
        View statusColorView = view.findViewById(R.id.item_spinner_iv_status_color);
        TextView statusText = view.findViewById(R.id.item_spinner_iv_status_text);
        statusColorView.setBackgroundColor(mLstDetails.get(i).getStatusColor());
        statusText.setText(mLstDetails.get(i).getStatusText());
        return view;
    }
}
