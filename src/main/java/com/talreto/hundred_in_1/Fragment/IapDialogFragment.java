/*
 * Shows a list of Iap items in a two-column grid inside a dialog with no title and a transparent
 * background. createInstance passes the list and click listener through setters into plain fields,
 * not arguments. onCreateDialog keeps the created Dialog in a field, and onCreateView hands that
 * dialog, the list and the listener to IapAdapter. The static sIsDialogOpen flag is set when the
 * view is built. It is cleared by the cross button and, when the dialog is showing, by onPause and
 * onDestroyView.
 */
package com.talreto.hundred_in_1.Fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.Adapter.IapAdapter;
import com.talreto.hundred_in_1.Models.Iap;
import com.talreto.hundred_in_1.R;

import java.util.ArrayList;
import java.util.List;

public class IapDialogFragment extends DialogFragment {
    /**
     * Set true in onCreateView; every dismiss path in this class clears it.
     */
    public static boolean sIsDialogOpen = false;

    private RecyclerView iapRecyclerView;
    private IapAdapter iapItemAdapter;
    private List<Iap> iapList;
    /**
     * Assigned in onCreateDialog, which DialogFragment runs before onCreateView, so it is already
     * set when passed to IapAdapter.
     */
    private Dialog dialog;
    private IapClicked iapClickedListener;

    public IapClicked getIapClickedListener() {
        return iapClickedListener;
    }

    public void setIapClickedListener(IapClicked iapClickedListener) {
        this.iapClickedListener = iapClickedListener;
    }

    public List<Iap> getIapList() {
        return iapList;
    }

    public void setIapList(List<Iap> iapList) {
        this.iapList = iapList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iap_dialog, container, false);
        // No interstitial while the purchase dialog is open; its close paths clear the flag.
        sIsDialogOpen = true;

        // With no list supplied, an empty list is used and the grid shows no items.
        if (iapList == null) {
            iapList = new ArrayList<>();
        }

        iapRecyclerView = (RecyclerView) view.findViewById(R.id.couponRecycleView);
        iapRecyclerView.setHasFixedSize(true);

        int columns = 2;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columns);
        iapRecyclerView.setLayoutManager(gridLayoutManager);

        // The adapter receives the dialog and the listener, so item clicks are handled inside
        // IapAdapter.
        iapItemAdapter = new IapAdapter(getActivity(), dialog, iapList, iapClickedListener);
        iapRecyclerView.setAdapter(iapItemAdapter);
        view.findViewById(R.id.image_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sIsDialogOpen = false;
                dialog.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses whenever the fragment pauses, so the dialog does not stay open after leaving
        // the screen.
        if (dialog.isShowing()) {
            sIsDialogOpen = false;
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog.isShowing()) {
            sIsDialogOpen = false;
            dialog.dismiss();
        }
    }

    public interface IapClicked {
        void iapClicked(Iap iapData);
    }

    /**
     * List and listener are held only in fields, not in a Bundle.
     */
    public static IapDialogFragment createInstance(List<Iap> iapList, IapClicked iapClickedListener) {
        IapDialogFragment iapDialog = new IapDialogFragment();
        iapDialog.setIapList(iapList);
        iapDialog.setIapClickedListener(iapClickedListener);
        return iapDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // request a window without the title
        dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content view is set, which is
        // why it is done here before returning the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside the dialog does not close it, which leaves the cross button as the
        // on-screen way to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
