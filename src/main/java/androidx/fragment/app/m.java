package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the app's screens: a Fragment under the short names that they override and call.
 */
public class m extends Fragment {

    // the fragment's onCreateView
    public View C(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // the fragment's onViewCreated
    public void M(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return C(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        M(view);
    }

    public final FragmentActivity h() {
        return requireActivity();
    }

    public final String x(int resId) {
        return getString(resId);
    }

    public final Resources u() {
        return getResources();
    }

    public final Context l() {
        return getContext();
    }
}
