/*
 * Lists parking types, each with its rate shown to two decimal places. The rate arrives as a
 * string, is parsed to a double, and is formatted with the pattern "0.00" when the row is bound.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.model.ParkingDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ParkingRatesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ParkingDetails> mLstParkingDetails;

    /**
     * Constructor initializing the context and parking details
     * 
     * @param context
     * @param lstParkingDetails
     */
    public ParkingRatesListAdapter(Context context, ArrayList<ParkingDetails> lstParkingDetails) {
        mContext = context;
        mLstParkingDetails = lstParkingDetails;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_parking_details, parent, false);
        return new ViewHolder(view);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, int position) {
        ViewHolder holder = (ViewHolder) holderMain;
        ParkingDetails objDetails = mLstParkingDetails.get(position);
        holder.tvParkingType.setText(objDetails.getName());
        // Logs the raw string before parsing, so a rate that fails to parse can be seen in the
        // log.
        Log.d("TAG", "Rates = " + objDetails.getRate());
        // The pattern gives at least one integer digit and exactly two fraction digits, e.g. "7.5"
        // shows as 7.50 and ".5" as 0.50; the decimal separator follows the device's default
        // locale.
        DecimalFormat precision = new DecimalFormat("0.00");
        // A null rate or a non-numeric string throws here, during binding.
        double rate = Double.parseDouble(objDetails.getRate());
        holder.tvParkingRate.setText(precision.format(rate) + "");
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        return mLstParkingDetails.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvParkingType;
        TextView tvParkingRate;

        /**
         * @param view
         */
        public ViewHolder(View view) {
            super(view);
            tvParkingType = view.findViewById(R.id.item_parking_tv_parking_type);
            tvParkingRate = view.findViewById(R.id.item_parking_tv_parking_details);
        }
    }
}
