package com.payu.upisdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.upi.IValidityCheck;
import com.payu.upisdk.upiintent.PackageListAdapter;
import com.payu.upisdk.upiintent.PaymentRequestData;
import com.payu.upisdk.upiintent.UpiIntentHandler;
import com.payu.upisdk.upiinterface.UpiAppCallback;
import com.payu.upisdk.util.UpiConstant;

import java.util.ArrayList;

/**
 * The app chooser: lists the UPI apps ("list"), and takes a VPA that the merchant verifies through
 * IValidityCheck. The chosen app or the cancel goes to the static callback.
 */
public class PackageListDialogFragment extends DialogFragment implements IValidityCheck {

    /**
     * Set by the screen that shows the chooser.
     */
    public static UpiAppCallback callback;
    public EditText vpaField;
    public String vpa;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upi_sdk_package_list_dialog, container, false);
        ArrayList list = requireArguments().getParcelableArrayList("list");
        RecyclerView recyclerView = view.findViewById(R.id.rvUpiApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new PackageListAdapter(list == null ? new ArrayList() : list, getActivity(), this, callback));
        vpaField = view.findViewById(R.id.etVpa);
        view.findViewById(R.id.btnVerifyVpa).setOnClickListener(v -> onVerifyClicked());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList list = requireArguments().getParcelableArrayList("list");
        if (list == null || list.isEmpty()) {
            callback.onDialogCancelled(false, "No Upi apps present and collect disabled.");
            dismiss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onDialogCancelled(true, UpiConstant.CUSTOMER_CLOSED_THE_INTENT_TRAY);
    }

    /**
     * A VPA that fails the gateway's vpaRegex is marked on the field; any other goes to the
     * merchant's onVpaEntered with this chooser as its check.
     */
    public void onVerifyClicked() {
        String typedVpa = vpaField.getText().toString().trim();
        PaymentRequestData paymentResponse = requireArguments().getParcelable("paymentResponse");
        if (paymentResponse != null && !TextUtils.isEmpty(paymentResponse.vpaRegex) && !typedVpa.matches(paymentResponse.vpaRegex)) {
            vpaField.setError(getString(R.string.upi_sdk_invalid_vpa));
            return;
        }
        vpa = typedVpa;
        UpiSdkHolder.instance.vpaValidityCheck = this;
        if (UpiSdkHolder.instance.upiCallback != null) {
            UpiSdkHolder.instance.upiCallback.onVpaEntered(vpa, this);
        }
    }

    /**
     * Sends the validateVPA command for the typed VPA with the merchant's hash; the answer goes to
     * the merchant's onCommandResponse.
     */
    @Override
    public void verifyVpa(String hash) {
        UpiConfig upiConfig = requireArguments().getParcelable("cb_config");
        String postData = Upi.validateVpaPostData(upiConfig.getMerchantKey(), vpa, hash);
        new UpiIntentHandler(requireActivity()).sendCommand(postData, UpiSdkHolder.instance.upiCallback);
    }
}
