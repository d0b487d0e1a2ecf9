package com.obrovex.android.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Inflates getLayoutId() as the fragment's view and hands it to initView. The dialog and toast
 * calls go to the activity when it is a BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The requests that the fragment's views wait for; they are cancelled with the view, so no
     * reply reaches a detached fragment.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    protected abstract int getLayoutId();

    protected void initView(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    private BaseActivity baseActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showProgressDialog(String msg) {
        if (baseActivity() != null) {
            baseActivity().showProgressDialog(msg);
        }
    }

    public void hideProgressDialog() {
        if (baseActivity() != null) {
            baseActivity().hideProgressDialog();
        }
    }

    public void showToast(String msg) {
        if (baseActivity() != null) {
            baseActivity().showToast(msg);
        }
    }
}
