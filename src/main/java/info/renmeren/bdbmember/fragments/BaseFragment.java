package info.renmeren.bdbmember.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Common base of the home screen fragments. Like BaseActivity it is the click listener for its
 * own views; subclasses override onClick and may call super.onClick first.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
