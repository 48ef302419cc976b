/*
 * Shows a placeholder layout whose progress image runs the same looping spinner animation and
 * interpolator as CouponFragment's loading indicator. It holds no state and loads no data, and its
 * other lifecycle overrides only call super.
 */
package com.ixravex.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ixravex.app.R;
import com.ixravex.app.util.CosineInterpolator;

public class EmptyLoadingFragment extends Fragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.empty_layout, null);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.progress);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_anim);
        anim.setInterpolator(new CosineInterpolator(1));
        // Starts as soon as the view is built. Nothing here stops it, so it runs until the view is
        // discarded.
        imageView.startAnimation(anim);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
