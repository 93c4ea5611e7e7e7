/*
 * Shows, creates or edits the customer linked to a job. onCreate reads the job id and the
 * hasCancelButton and editable flags from the intent, loads the job to find its customer id, and
 * fills the form from that customer or leaves it blank. The OK button and the save menu item both
 * run validateInput, then saveJobCustomer, then close the screen. Saving either inserts a new
 * customer and links it to the job, or updates the existing customer; the job row is rewritten in
 * both cases, with its sync flag reset to 0 for a new customer or changed data.
 */
package com.synovia.mycartracks.activity;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobCustomer;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import ej.b_2;
import ej.d_2;
import provider.JobCustomerContract;

public class JobCustomerActivity extends BaseToolbarActivity
    implements View.OnClickListener {

  /**
   * -1 when the intent has no jobId; a negative value skips loading the job in onCreate.
   */
  public Long jobId;
  /**
   * -1 means no customer yet, so the form starts blank and saving inserts a new row; otherwise it
   * holds the job's customerId and saving updates that row.
   */
  public long jobCustomerId = -1L;
  public EditText companyNameField;
  public EditText contactPersonField;
  public EditText emailField;
  public EditText addressField;
  public EditText remarkField;
  public EditText phoneField;
  public TextInputLayout companyNameLayout;

  public TextInputLayout contactPersonLayout;


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button1:
        finish();
        break;
      case R.id.button2:
        // The screen closes only when validation passes, so an invalid form stays open with its
        // field error shown.
        if (validateInput()) {
          saveJobCustomer();
          finish();
        }
        break;
    }

  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_job_customer);

    jobId = getIntent().getLongExtra("jobId",-1L);
    // With no job, jobCustomerId keeps -1 and the form opens blank.
    if (jobId < 0) {
      Object[] args2 = new Object[0];
      b_2 logger = d_2.a;
      logger.a("Add new job customer",args2);
    } else {
      MyTracksProviderUtilsImpl utils = new MyTracksProviderUtilsImpl(
          this
              .getContentResolver(),
          22);
      Job job = utils.getJob(jobId);
      // The job's customerId decides below whether a stored customer is loaded; a negative value
      // behaves like no customer.
      jobCustomerId = job.customerId;
      String formatted = "jobCustomerId: " + jobCustomerId;
      Object[] args = new Object[0];
      d_2.a.a(formatted,args);
    }

    // Both flags default to true, so a plain intent gives an editable form with a cancel button.
    boolean showCancelButton = getIntent().getBooleanExtra("hasCancelButton", true);
    boolean editable = getIntent().getBooleanExtra("editable", true);

    setupToolbar(getString(R.string.job_customer),R.menu.job_customer_menu);
    companyNameField = (EditText) this.findViewById(R.id.manage_job_cutomer_detail_company_name);
    companyNameLayout = (TextInputLayout) this.findViewById(R.id.manage_job_cutomer_detail_company_name_input_layout);
    contactPersonField = (EditText) this.findViewById(R.id.manage_job_cutomer_detail_person_name);
    contactPersonLayout = (TextInputLayout) this.findViewById(R.id.manage_job_cutomer_detail_person_name_input_layout);
    phoneField = (EditText) this.findViewById(R.id.manage_job_cutomer_detail_phone);
    TextInputLayout phoneLayout = (TextInputLayout) this.findViewById(R.id.manage_job_cutomer_detail_phone_input_layout);
    emailField = (EditText) this.findViewById(R.id.manage_job_cutomer_detail_email);
    TextInputLayout emailLayout = (TextInputLayout) this.findViewById(R.id.manage_job_cutomer_detail_email_input_layout);
    addressField = (EditText) this.findViewById(R.id.manage_job_cutomer_detail_address);
    TextInputLayout addressLayout = (TextInputLayout) this.findViewById(R.id.manage_job_cutomer_detail_address_input_layout);
    remarkField = (EditText) this.findViewById(R.id.manage_job_cutomer_detail_remark);
    TextInputLayout remarkLayout = (TextInputLayout) this.findViewById(R.id.manage_job_cutomer_detail_remark_input_layout);
    Button cancel = (Button) this.findViewById(R.id.button1);
    // The click listener is set only when the button is shown.
    if (showCancelButton) {
      cancel.setOnClickListener(this);
      cancel.setVisibility(View.VISIBLE);
    } else {
      cancel.setVisibility(View.GONE);
    }

    Button ok = (Button) this.findViewById(R.id.button2);

    // In read-only mode cancel is hidden even when hasCancelButton is true, the keyboard is kept
    // hidden and every field is disabled.
    if (!editable) {
      ok.setText(R.string.ok_uppercase);
      cancel.setVisibility(View.GONE);
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      LinearLayout parentLayout = (LinearLayout) this.findViewById(R.id.manage_job_cutomer_parent_layout);
      // Letting the parent layout take focus before its children stops the first field from
      // getting focus when the screen opens.
      parentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
      parentLayout.setFocusableInTouchMode(true);

      companyNameField.setEnabled(false);
      contactPersonField.setEnabled(false);
      phoneField.setEnabled(false);
      emailField.setEnabled(false);
      addressField.setEnabled(false);
      remarkField.setEnabled(false);
    }
    // In read-only mode OK only closes the screen, with no validation or save.
    if (editable) {
      ok.setOnClickListener(this);
    } else {
      ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

    if (jobCustomerId < 0) {
      companyNameField.setText("");
      contactPersonField.setText("");
      phoneField.setText("");
      emailField.setText("");
      addressField.setText("");
      remarkField.setText("");
    } else {
      MyTracksProviderUtilsImpl providerUtils =
          new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
      // Each field is filled from the stored customer with the same mapping that saveJobCustomer
      // writes back.
      JobCustomer jobCustomer = providerUtils.getJobCustomer(jobCustomerId);
      String formatted = "jobCustomer: " + jobCustomer;
      Object[] args = new Object[0];
      d_2.a.a(formatted,args);
      companyNameField.setText(jobCustomer.companyName);
      contactPersonField.setText(jobCustomer.personName);
      phoneField.setText(jobCustomer.phone);
      emailField.setText(jobCustomer.email);
      addressField.setText(jobCustomer.address);
      remarkField.setText(jobCustomer.remark);
    }
  }

  @Override
  public final boolean handleMenuItem(MenuItem item) {
    int id = item.getItemId();
    switch (id) {

      case R.id.menu_save: {
        if (validateInput()) {
          saveJobCustomer();
          finish();
        }
        break;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Only company name and contact person are required; the other fields may be empty. Checks stop
   * at the first failure, so with both empty only the company error shows, and the contact error
   * is set or cleared only once the company name passes.
   */
  public final boolean validateInput() {
    String companyName = companyNameField.getText().toString();
    String personName = contactPersonField.getText().toString();
    // isEmpty counts only zero length, so a name made of spaces passes.
    if (TextUtils.isEmpty(companyName)) {
      companyNameLayout.setErrorEnabled(true);
      companyNameLayout.setError(getString(R.string.error_job_customer_company_name_empty));
      return false;
    } else {
      companyNameLayout.setError(null);
      companyNameLayout.setErrorEnabled(false);
    }
    if (TextUtils.isEmpty(personName)) {
      contactPersonLayout.setErrorEnabled(true);
      contactPersonLayout.setError(getString(R.string.error_job_customer_contact_person_empty));
      return false;
    } else {
      contactPersonLayout.setError(null);
      contactPersonLayout.setErrorEnabled(false);
    }
    return true;
  }

  /**
   * Expects validateInput to have passed; it writes the customer row first and then the job row
   * that points at it.
   */
  public final void saveJobCustomer() {

    if (jobCustomerId < 0) {
      JobCustomer jobCustomer = new JobCustomer();
      jobCustomer.companyName = companyNameField.getText().toString();
      jobCustomer.personName = contactPersonField.getText().toString();
      jobCustomer.address = addressField.getText().toString();
      jobCustomer.email = emailField.getText().toString();
      jobCustomer.phone = phoneField.getText().toString();
      jobCustomer.remark = remarkField.getText().toString();
      String formatted = "jobCustomer: " + jobCustomer;
      Object[] args2 = new Object[0];
      d_2.a.a(formatted,args2);
      ContentResolver contentResolver = this.getContentResolver();
      MyTracksProviderUtilsImpl providerUtils =
          new MyTracksProviderUtilsImpl(contentResolver, 22);
      // The new row's id is taken from the last segment of the URI the provider returns, so a URI
      // ending in /42 gives customer id 42, which is then linked to the job.
      Uri uri = contentResolver.insert(JobCustomerContract.CONTENT_URI, MyTracksProviderUtilsImpl.jobCustomerToContentValues(jobCustomer));
      String str = uri.getLastPathSegment();
      long id = Long.parseLong(str);
      Job job = providerUtils.getJob(jobId);
      job.customerId = id;
      // Linking a newly created customer always resets the job's sync flag to 0.
      job.sync = 0;
      providerUtils.updateJob(job);
    } else {
      MyTracksProviderUtilsImpl providerUtils =
          new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
      JobCustomer jobCustomer = providerUtils.getJobCustomer(jobCustomerId);
      // Each form value is on the left of equals, so a null stored value counts as changed instead
      // of throwing; a null stored remark with an empty remark field gives customerDataChanged =
      // true.
      boolean customerDataChanged = !(companyNameField.getText().toString().equals(jobCustomer.companyName) &&
          contactPersonField.getText().toString().equals(jobCustomer.personName) &&
          addressField.getText().toString().equals(jobCustomer.address) &&
          emailField.getText().toString().equals(jobCustomer.email) &&
          phoneField.getText().toString().equals(jobCustomer.phone) &&
          remarkField.getText().toString().equals(jobCustomer.remark));


      jobCustomer.companyName = companyNameField.getText().toString();
      jobCustomer.personName = contactPersonField.getText().toString();
      jobCustomer.address = addressField.getText().toString();
      jobCustomer.email = emailField.getText().toString();
      jobCustomer.phone = phoneField.getText().toString();
      jobCustomer.remark = remarkField.getText().toString();

      String formatted = "jobCustomer: " + jobCustomer;
      Object[] args3 = new Object[0];
      b_2 logger = d_2.a;
      logger.a(formatted,args3);
      providerUtils.updateJobCustomer(jobCustomer);

      Job job = providerUtils.getJob(jobId);
      // With unchanged data the job keeps its sync flag, but the job is still rewritten with the
      // customer id.
      if (customerDataChanged) {
        job.sync = 0;
      }
      job.customerId = jobCustomer.id;
      providerUtils.updateJob(job);
    }
  }

}
