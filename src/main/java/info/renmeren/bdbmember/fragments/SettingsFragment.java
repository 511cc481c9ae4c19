package info.renmeren.bdbmember.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.SPbean;

import java.util.Arrays;
import java.util.List;

/**
 * Lets the member choose the app language from R.array.list_languages, as the login screen does:
 * a new choice is stored under R.string.language_code and the app restarts from its launch
 * activity in that language.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Language codes in the order of R.array.list_languages (English, Hindi, Gujarati).
     */
    private static final List<String> LANGUAGE_CODES = Arrays.asList("en", "hi", "gu");

    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private Spinner spnLanguage;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        intViews(view);
        return view;
    }

    private void intViews(View parentView) {
        spnLanguage = parentView.findViewById(R.id.settings_sp_language);
        List<String> languageList = Arrays.asList(getResources().getStringArray(R.array.list_languages));
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(
                mContext, R.layout.language_item, R.id.tv_language, languageList);
        spnLanguage.setAdapter(languageAdapter);
        spnLanguage.setSelection(Math.max(0, LANGUAGE_CODES.indexOf(getStoredLanguageCode())));
        spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String languageCode = LANGUAGE_CODES.get(position);
                // The spinner also reports the stored language when it is first laid out; only a
                // different choice is saved and applied.
                if (!languageCode.equals(getStoredLanguageCode())) {
                    new SPbean(mContext).setPreference(mContext.getString(R.string.language_code), languageCode);
                    LocaleHelper.setLocale(mContext, languageCode);
                    // Relaunch the launch activity so that every screen is rebuilt in the new
                    // language.
                    Intent intent = mContext.getPackageManager()
                            .getLaunchIntentForPackage(mContext.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private String getStoredLanguageCode() {
        return new SPbean(mContext).getPreference(mContext.getString(R.string.language_code), "en");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
