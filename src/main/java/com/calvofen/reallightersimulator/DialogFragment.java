/*
 * Shows a two-choice dialog in a custom asset font and reports the tapped choice to the hosting
 * activity. onCreateView inflates the layout and sends clicks from both choices and from the
 * surrounding layout to onClick. onClick turns the view id into an index and passes it to the
 * activity's onDialogSelected. The cast fails with ClassCastException unless the activity
 * implements OnSelectedButtonListener.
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

public class DialogFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);
        LinearLayout linearLayout = view.findViewById(R.id.dialogLayout);
        // The background layout also routes clicks to onClick. Its id matches no case, so the
        // activity receives -1 for a tap outside the two choices.
        linearLayout.setOnClickListener(this);
        TextView textViewNO = view.findViewById(R.id.textViewNO);
        TextView textViewYES = view.findViewById(R.id.textViewYES);
        TextView textView = view.findViewById(R.id.textViewDialog);

        // Each text view gets its own Typeface, loaded again from the same asset file.
        textViewNO.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textViewYES.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        textViewNO.setOnClickListener(this);
        textViewYES.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        int index = translateIdToIndex(v.getId());
        OnSelectedButtonListener buttonListener = (OnSelectedButtonListener)getActivity();
        buttonListener.onDialogSelected(index);

    }


    /**
     * Maps NO to 1 and YES to 2. Any other id, such as the background layout's, gives -1.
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
        }
        return index;
    }

}
