/*
 * Shows a three-choice rating dialog in a custom asset font and reports the tapped choice to the
 * hosting activity. onCreateView inflates the layout and wires NO, YES, REMIND and the surrounding
 * layout to onClick. onClick maps the clicked view's id to an index and passes it to
 * onDialogRatingSelected. The activity must implement OnSelectedButtonListener, or the cast in
 * onClick fails with ClassCastException.
 */
package com.calvofen.reallightersimulator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogRaitingFragment extends Fragment implements View.OnClickListener {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_rating, container, false);
        LinearLayout linearLayout = view.findViewById(R.id.dialogLayout);
        // Taps on the layout outside the three choices also reach onClick and are reported as -1.
        linearLayout.setOnClickListener(this);
        TextView textViewNO = view.findViewById(R.id.textViewNO);
        TextView textViewYES = view.findViewById(R.id.textViewYES);
        TextView textViewREMIND = view.findViewById(R.id.textViewREMIND);
        TextView textView = view.findViewById(R.id.textViewDialog);

        // Each of the four text views loads its own Typeface from the same asset file.
        textViewNO.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textViewYES.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textViewREMIND.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        textViewNO.setOnClickListener(this);
        textViewYES.setOnClickListener(this);
        textViewREMIND.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        int index = translateIdToIndex(v.getId());
        OnSelectedButtonListener buttonListener = (OnSelectedButtonListener)getActivity();
        buttonListener.onDialogRatingSelected(index);

    }


    /**
     * Maps NO to 1, YES to 2 and REMIND to 3. Any other id, including the background layout's,
     * gives -1.
     */
    int translateIdToIndex(int id){

        int index=-1;

        switch(id){
            case R.id.textViewNO:
                index = 1;
                break;
            case R.id.textViewYES:
                index = 2;
                break;
            case R.id.textViewREMIND:
                index = 3;
                break;
        }
        return index;
    }


}
