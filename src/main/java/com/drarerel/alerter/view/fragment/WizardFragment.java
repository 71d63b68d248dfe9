/*
 * Shows one intro wizard page, made of a picture, a title and a message. The page can arrive
 * before or after the view exists. setPage and onCreateView both call the same fill method, which
 * writes only to views already bound, so whichever runs second applies the data.
 */
package com.drarerel.alerter.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarerel.alerter.R;
import com.drarerel.alerter.model.WizardPage;

public class WizardFragment extends Fragment {
    private WizardPage page;

    ImageView wizardPicture;

    TextView wizardTitle;

    TextView wizardMessage;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.wizardfragment, container, false);
        // The unbinder is kept so onDestroyView can null the fields when the view goes away.
        unbinder = ButterKnife.bind(this, view);
        setInfoFromPageIfPossible();
        return view;
    }

    private void setInfoFromPageIfPossible() {
        if(page!=null){
            if(wizardPicture!=null)
                wizardPicture.setImageResource(page.PICTURE);
            if(wizardTitle!=null)
                wizardTitle.setText(page.TITLE);
            if(wizardMessage!=null)
                wizardMessage.setText(page.MESSAGE);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the fields are null again, so a later setPage stores the page without
        // touching views until the next onCreateView.
        unbinder.unbind();
    }


    public void setPage(WizardPage page) {
        this.page = page;
        setInfoFromPageIfPossible();
    }

}
