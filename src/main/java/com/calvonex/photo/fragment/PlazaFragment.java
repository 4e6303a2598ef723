package com.calvonex.photo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.calvonex.photographer.R;

/**
 * Placeholder screen: it always shows the empty-state icon and the "unopen" hint text, and loads
 * no content.
 */
public class PlazaFragment extends BaseFragment {

    /**
     * The layout ids are taken from two R classes, com.calvonex.photo and
     * com.calvonex.photographer; each binding must resolve to a view in fragment_plaza.
     */
    @BindView(com.calvonex.photo.R.id.empty_ll)
    LinearLayout mEmptyLL;
    @BindView(R.id.empty_icon)
    ImageView mEmptyIcon;
    @BindView(R.id.empty_text)
    TextView mEmptyText;

    @Override
    protected void init(LayoutInflater inflater, Bundle savedInstanceState) {
        setContentView(inflater, com.calvonex.photo.R.layout.fragment_plaza);
        initView();
    }

    private void initView() {
        mEmptyLL.setVisibility(View.VISIBLE);
        mEmptyIcon.setImageResource(com.calvonex.photo.R.drawable.plaza_empty);
        mEmptyText.setText(com.calvonex.photo.R.string.unopen_hint);
    }
}
