package info.renmeren.bdbmember.util.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog opened on today's date. The picked date goes to the caller's listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_NO_PAST_DATES = "no_past_dates";
    private static final String ARG_MAX_DAYS_AHEAD = "max_days_ahead";

    private DatePickerDialog.OnDateSetListener mListener;

    public DatePickerFragment() {
        // Required empty public constructor
    }

    /**
     * @param listener     receives the picked date (month zero-based, as DatePickerDialog gives it)
     * @param noPastDates  true: days before today cannot be picked (new appointments);
     *                     false: any day (history ranges)
     * @param maxDaysAhead latest pickable day counted from today; 0 means no upper limit
     */
    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, boolean noPastDates,
                                                 int maxDaysAhead) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_NO_PAST_DATES, noPastDates);
        args.putInt(ARG_MAX_DAYS_AHEAD, maxDaysAhead);
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        Bundle args = getArguments();
        boolean noPastDates = args != null && args.getBoolean(ARG_NO_PAST_DATES);
        int maxDaysAhead = args != null ? args.getInt(ARG_MAX_DAYS_AHEAD) : 0;
        if (noPastDates) {
            // a little before now, as the picker rejects a minimum later than its current time
            dialog.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
        }
        if (maxDaysAhead > 0) {
            Calendar max = Calendar.getInstance();
            max.add(Calendar.DAY_OF_MONTH, maxDaysAhead);
            dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The listener is not kept across a re-creation of the screen; then the pick is dropped.
        if (mListener != null) {
            mListener.onDateSet(view, year, month, dayOfMonth);
        }
    }
}
