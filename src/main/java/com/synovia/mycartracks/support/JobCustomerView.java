/*
 * Shows one job customer's details in six text fields, inflated into this layout when constructed.
 * setCustomerId reads the customer from the database for a given id and copies each field into its
 * text view. Empty or missing values are shown as "-".
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.JobCustomer;

import app.database.DatabaseProvider;
import app.logging.AppLog;

public class JobCustomerView extends LinearLayout {
    private TextView companyNameTextView;
    private TextView personNameTextView;
    private TextView phoneTextView;
    private TextView emailTextView;
    private TextView addressTextView;
    private TextView remarkTextView;

    public JobCustomerView(Context context) {
        super(context);
        init();
    }

    public JobCustomerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's views under this LinearLayout, so
        // the returned view is this view itself.
        View view = View.inflate(getContext(), R.layout.li_job_customer_view, this);
        companyNameTextView = view.findViewById(R.id.manage_job_cutomer_detail_company_name);
        personNameTextView = view.findViewById(R.id.manage_job_cutomer_detail_person_name);
        phoneTextView = view.findViewById(R.id.manage_job_cutomer_detail_phone);
        emailTextView = view.findViewById(R.id.manage_job_cutomer_detail_email);
        addressTextView = view.findViewById(R.id.manage_job_cutomer_detail_address);
        remarkTextView = view.findViewById(R.id.manage_job_cutomer_detail_remark);
    }

    public void setCustomerId(long customerId) {
        // An id of -1 is treated as no customer; the text views keep whatever they showed before.
        if (customerId != -1) {
            // 顧客取得
            JobCustomer jobCustomer = DatabaseProvider.getInstance(getContext()).getJobCustomer(customerId);
            AppLog.logger.log("jobCustomer: " + jobCustomer);
            if (jobCustomer != null) {
                // TextUtils.isEmpty is true for both null and "", so either shows as "-".
                companyNameTextView.setText(TextUtils.isEmpty(jobCustomer.companyName) ? "-" : jobCustomer.companyName);
                personNameTextView.setText(TextUtils.isEmpty(jobCustomer.personName) ? "-" : jobCustomer.personName);
                phoneTextView.setText(TextUtils.isEmpty(jobCustomer.phone) ? "-" : jobCustomer.phone);
                emailTextView.setText(TextUtils.isEmpty(jobCustomer.email) ? "-" : jobCustomer.email);
                addressTextView.setText(TextUtils.isEmpty(jobCustomer.address) ? "-" : jobCustomer.address);
                remarkTextView.setText(TextUtils.isEmpty(jobCustomer.remark) ? "-" : jobCustomer.remark);
                // If the customer is not found, the method falls through without changing any
                // text.
                return;
            }
        }
    }
}
