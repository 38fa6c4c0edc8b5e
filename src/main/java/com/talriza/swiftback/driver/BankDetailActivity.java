/*
 * Collects payout bank details in a form whose visible rows depend on the currency code stored in
 * preferences ("SGD", "USD" or any other value). It validates only the rows that currency needs,
 * then posts every field with the session token and user id through HttpRequester under service
 * code 38. onCreate wires the views and both spinners and picks the layout. onClick sends submit
 * through isValidate and then setBankDetail. onTaskCompleted closes the progress dialog and
 * finishes on success. Spinner selections update accountType and bankCode, and the date picker
 * fills the birth-date text.
 */
package com.talriza.swiftback.driver;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talriza.swiftback.driver.base.ActionBarBaseActivitiy;
import com.talriza.swiftback.driver.parse.HttpRequester;
import com.talriza.swiftback.driver.parse.ParseContent;
import com.talriza.swiftback.driver.utills.AndyUtils;
import com.talriza.swiftback.driver.utills.AppLog;
import com.talriza.swiftback.driver.utills.PreferenceHelper;
import com.talriza.swiftback.driver.widget.MyFontEdittextView;
import com.talriza.swiftback.driver.widget.MyFontTextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BankDetailActivity extends ActionBarBaseActivitiy implements AdapterView.OnItemSelectedListener {
    private MyFontEdittextView etAccountType, etAccountNumber,
            etAccountAddress, etAddressline2, etAccountRouting;
    private MyFontTextView btnBankSubmit, btnBankSkip;
    private Spinner spAccountType, spBankCode;
    /**
     * Managed-dialog id passed to showDialog from the birth-date click and matched in
     * onCreateDialog.
     */
    static final int DATE_PICKER_ID = 1111;
    private MyFontTextView tvDob;
    /**
     * Text of the bank_name entry at the selected spinner position, sent as acc_type.
     */
    private String accountType;
    private PreferenceHelper preferenceHelper;
    private ParseContent parseContent;
    /**
     * year, month and day seed the date picker and are replaced by each accepted pick, with month
     * zero-based as in Calendar; currentYear stays fixed at creation and sets the birth-date
     * cutoff.
     */
    private int year, currentYear, month, day;
    private MyFontEdittextView etCity, etAddress,etssNumber,
            etPostalCode, etState, etBankCode, etNricNum, etBranchCode;
    private LinearLayout llBankCode, llBranchCode, llssNumber, llRounting,
            llIdentification, llCity, llState, llPostalcode, llAddressline1,llAddressline2,
            llBirthday,
            llBankAddress, llAccountNumber, llAccountType;
    Map<String, Object> tokenParams;
    /**
     * Text of the bank_code_list entry at the selected spinner position, sent as bank_code.
     */
    private String bankCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankdetail);
        btnNotification.setVisibility(View.INVISIBLE);
        btnActionMenu.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.VISIBLE);

        setActionBarTitle((getString(R.string.swiftback)));
        llBankCode = (LinearLayout) findViewById(R.id.llBankCode);
        llBranchCode = (LinearLayout) findViewById(R.id.llBranchCode);
        llssNumber = (LinearLayout) findViewById(R.id.llssNumber);
        llRounting = (LinearLayout) findViewById(R.id.llRounting);
        llIdentification = (LinearLayout) findViewById(R.id.llIdentification);
        llCity = (LinearLayout) findViewById(R.id.llCity);
        llState = (LinearLayout) findViewById(R.id.llState);
        llPostalcode = (LinearLayout) findViewById(R.id.llPostalcode);
        llAddressline1 = (LinearLayout) findViewById(R.id.llAddressline1);
        llAddressline2 = (LinearLayout) findViewById(R.id.llAddressline2);
        llBirthday = (LinearLayout) findViewById(R.id.llBirthday);
        llBankAddress = (LinearLayout) findViewById(R.id.llBankAddress);
        llAccountNumber = (LinearLayout) findViewById(R.id.llAccountNumber);
        llAccountType = (LinearLayout) findViewById(R.id.llAccountType);

        btnBankSubmit = (MyFontTextView) findViewById(R.id.btnBankSubmit);
        btnBankSubmit.setOnClickListener(this);
        btnBankSkip = (MyFontTextView) findViewById(R.id.btnBankSkip);
        btnBankSkip.setOnClickListener(this);
        tvDob = (MyFontTextView) findViewById(R.id.tvDob);
        tvDob.setOnClickListener(this);
        etAccountType = (MyFontEdittextView) findViewById(R.id.etAccountType);
        etAccountNumber = (MyFontEdittextView) findViewById(R.id.etAccountNumber);
        etAccountAddress = (MyFontEdittextView) findViewById(R.id.etAccountAddress);
        etAddressline2 = (MyFontEdittextView) findViewById(R.id.etAddressline2);
        etAccountRouting = (MyFontEdittextView) findViewById(R.id.etAccountRouting);
        etssNumber = (MyFontEdittextView) findViewById(R.id.etssNumber);

        etNricNum = (MyFontEdittextView) findViewById(R.id.etNricNum);
        etCity = (MyFontEdittextView) findViewById(R.id.etCity);
        etAddress = (MyFontEdittextView) findViewById(R.id.etAddress);
        etPostalCode = (MyFontEdittextView) findViewById(R.id.etPostalCode);
        etState = (MyFontEdittextView) findViewById(R.id.etState);
        etBankCode = (MyFontEdittextView) findViewById(R.id.etBankCode);
        etBranchCode = (MyFontEdittextView) findViewById(R.id.etBranchCode);

        preferenceHelper = new PreferenceHelper(this);
        parseContent = new ParseContent(this);
        // Today's date, used both as the picker's starting point and as the cutoff year.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        currentYear = (c.get(Calendar.YEAR));
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        spBankCode = (Spinner) findViewById(R.id.spBankCode);
        ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.bank_code_list));
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBankCode.setAdapter(bankAdapter);
        spBankCode.setOnItemSelectedListener(this);

        spAccountType = (Spinner) findViewById(R.id.spAccountType);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.bank_name));
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccountType.setAdapter(dataAdapter);
        spAccountType.setOnItemSelectedListener(this);
        // Defaults match spinner position 0, so both fields hold a value before any selection
        // callback arrives.
        accountType = getResources().getStringArray(R.array.bank_name)[0];

        bankCode = getResources().getStringArray(R.array.bank_code_list)[0];
        // The same currency code drives the layout here, the checks in isValidate and the id field
        // in setBankDetail, so these three must stay in step.
        switch (preferenceHelper.getStripeCode()) {
            case "SGD":
                showSGDForm();
                break;
            case "USD":
                showUSDForm();
                break;
            default:
                showOtherForm();
                break;
        }
    }

    /**
     * SGD layout shows every row except social security number and routing number.
     */
    private void showSGDForm() {
        llBranchCode.setVisibility(View.VISIBLE);
        llBankCode.setVisibility(View.VISIBLE);
        llIdentification.setVisibility(View.VISIBLE);
        llssNumber.setVisibility(View.GONE);
        llRounting.setVisibility(View.GONE);
        llCity.setVisibility(View.VISIBLE);
        llState.setVisibility(View.VISIBLE);
        llPostalcode.setVisibility(View.VISIBLE);
        llAddressline1.setVisibility(View.VISIBLE);
        llAddressline2.setVisibility(View.VISIBLE);
        llBirthday.setVisibility(View.VISIBLE);
        llBankAddress.setVisibility(View.VISIBLE);
        llAccountNumber.setVisibility(View.VISIBLE);
        llAccountType.setVisibility(View.VISIBLE);
    }

    /**
     * USD layout hides branch code, bank code and identification and shows social security number
     * and routing number. The address and birthday rows stay visible. Each show method sets all
     * fourteen rows, so no row keeps a state from another layout.
     */
    private void showUSDForm() {
        llBranchCode.setVisibility(View.GONE);
        llBankCode.setVisibility(View.GONE);
        llIdentification.setVisibility(View.GONE);
        llssNumber.setVisibility(View.VISIBLE);
        llRounting.setVisibility(View.VISIBLE);
        llCity.setVisibility(View.VISIBLE);
        llState.setVisibility(View.VISIBLE);
        llPostalcode.setVisibility(View.VISIBLE);
        llAddressline1.setVisibility(View.VISIBLE);
        llAddressline2.setVisibility(View.VISIBLE);
        llBirthday.setVisibility(View.VISIBLE);
        llBankAddress.setVisibility(View.VISIBLE);
        llAccountNumber.setVisibility(View.VISIBLE);
        llAccountType.setVisibility(View.VISIBLE);
    }

    /**
     * Any other currency gets only routing number, bank address, account number and account type.
     */
    private void showOtherForm() {
        llBranchCode.setVisibility(View.GONE);
        llBankCode.setVisibility(View.GONE);
        llIdentification.setVisibility(View.GONE);
        llssNumber.setVisibility(View.GONE);
        llRounting.setVisibility(View.VISIBLE);
        llCity.setVisibility(View.GONE);
        llState.setVisibility(View.GONE);
        llPostalcode.setVisibility(View.GONE);
        llAddressline1.setVisibility(View.GONE);
        llAddressline2.setVisibility(View.GONE);
        llBirthday.setVisibility(View.GONE);
        llBankAddress.setVisibility(View.VISIBLE);
        llAccountNumber.setVisibility(View.VISIBLE);
        llAccountType.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in a fixed order and stop at the first empty field. That field gets a toast and
     * focus, and the method returns false. Account number and bank address are required for every
     * currency.
     */
    private boolean isValidate() {

        if (TextUtils.isEmpty(etAccountNumber.getText().toString())) {
            AndyUtils.showToast(
                    getString(R.string.error_account_num), this);
            etAccountNumber.requestFocus();
        } else if (TextUtils.isEmpty(etAccountAddress.getText().toString())) {
            AndyUtils.showToast(getString(R.string.error_acount_address),
                    this);
            etAccountAddress.requestFocus();
        } else {
            // SGD requires branch code, NRIC and the shared address and birthday fields, then
            // breaks without checking routing, whose row is hidden for SGD. USD requires social
            // security number and the shared fields, then falls into the routing check. Other
            // currencies need only routing.
            switch (preferenceHelper.getStripeCode()) {
                case "SGD":
                    if (TextUtils.isEmpty(etBranchCode.getText().toString())) {
                        AndyUtils.showToast(
                                getString(R.string.enter_branch_code), this);
                        etBranchCode.requestFocus();
                        return false;
                    }
                    else if (TextUtils.isEmpty(etNricNum.getText().toString())) {
                        AndyUtils.showToast(getString(R.string.enter_nric_number),
                                this);
                        etNricNum.requestFocus();
                        return false;
                    } else if (!isValidateRemain()) {
                        return false;
                    }
                    break;
                case "USD":
                    if (TextUtils.isEmpty(etssNumber.getText().toString())) {
                        AndyUtils.showToast(getString(R.string.enter_ss),
                                this);
                        etssNumber.requestFocus();
                        return false;
                    } else if (!isValidateRemain()) {
                        return false;
                    }
                    // falls through: USD also needs the routing number
                default:
                    if (TextUtils.isEmpty(etAccountRouting.getText().toString())) {
                        AndyUtils.showToast(
                                getString(R.string.enter_rounting), this);
                        etAccountRouting.requestFocus();
                        return false;
                    }
                    break;

            }
            // Reached only when the currency-specific checks above did not return false.
            return true;
        }
        // Reached when account number or bank address is empty.
        return false;

    }

    private boolean isValidateRemain() {
        if (TextUtils.isEmpty(tvDob.getText().toString())) {
            AndyUtils.showToast(getString(R.string.enter_dob), this);
            tvDob.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(etAddress.getText().toString())) {
            AndyUtils.showToast(getString(R.string.enter_address),
                    this);
            etAddress.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(etPostalCode.getText().toString())) {
            AndyUtils.showToast(
                    getString(R.string.enter_postal_code), this);
            etPostalCode.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(etState.getText().toString())) {
            AndyUtils.showToast(getString(R.string.enter_state),
                    this);
            etState.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(etCity.getText().toString())) {
            AndyUtils.showToast(getString(R.string.enter_city),
                    this);
            etCity.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case DATE_PICKER_ID:

                return new DatePickerDialog(this, pickerListener, year, month,
                        day);

        }

        return null;

    }

    /**
     * Rejects any year equal to or after the year at creation and clears the field. With a current
     * year Y, a pick in Y is refused and a pick in Y-1 is accepted. Accepted values replace the
     * stored date.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {
            if (selectedYear >= currentYear) {
                tvDob.setText("");
                AndyUtils.showToast((getString(R.string.select_proper_data)),
                        BankDetailActivity.this);
            } else {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;

                // DatePicker months are zero-based, hence the +1: selectedMonth 2 and selectedDay
                // 7 give "3/7/" followed by the year.
                tvDob.setText(new StringBuilder().append(month + 1).append("/")
                        .append(day).append("/").append(year));
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Skip leaves without saving. Submit sends only after validation passes. Tapping the birth
        // date opens the picker.
        switch (v.getId()) {

            case R.id.btnBankSkip:
                finish();
                break;
            case R.id.btnBankSubmit:
                if (isValidate()) {
                    setBankDetail();
                }
                break;

            case R.id.tvDob:
                showDialog(DATE_PICKER_ID);
                break;
        }

    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {

        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            case 38:
                AndyUtils.removeCustomProgressDialog();
                AppLog.Log("BankDetailActivity", "SET BANK DETAIL Responce :::"
                        + response);
                if (parseContent.isSuccess(response)) {
                    finish();
                }
                break;

        }
    }

    /**
     * Without a network it only shows a toast. Otherwise it shows the progress dialog, builds the
     * parameter map with the endpoint under "url", and hands it to HttpRequester with code 38. The
     * reply arrives in onTaskCompleted.
     */
    private void setBankDetail() {
        if (!AndyUtils.isNetworkAvailable(this)) {
            AndyUtils.showToast(getResources().getString(R.string.toast_no_internet), this);
        } else {
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            AndyUtils.showCustomProgressDialog(this, "", getResources().getString(R.string.progress_loading), false);

            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://203.0.113.10/provider/provider_bankdetails");
            map.put("token", new PreferenceHelper(this).getSessionToken());
            map.put("id", new PreferenceHelper(this).getUserId());
            map.put("acc_type", this.accountType);
            // Dashes are removed, so "123-456" is sent as "123456".
            map.put("acc_number", etAccountNumber
                    .getText().toString().replace("-", ""));
            map.put("address", etAccountAddress
                    .getText().toString().trim());

            // Every field is sent whatever the currency, so rows hidden for this currency go out
            // with whatever text they hold, normally empty.
            map.put("routing_number", etAccountRouting.getText().toString());


            map.put("dob", tvDob.getText().toString().trim());
            map.put("city", etCity.getText().toString());
            map.put("address_line", (etAddress.getText().toString().trim() + ", " + etAddressline2.getText().toString().trim()));
            map.put("postal_code", etPostalCode.getText().toString());
            map.put("state", etState.getText().toString());

            // SGD sends the NRIC field as personal_id_number. USD and all other currencies send
            // the social security number field, which is hidden and not checked for other
            // currencies.
            if (preferenceHelper.getStripeCode().equals("SGD")) {
                map.put("personal_id_number", etNricNum.getText().toString());
            } else {
                map.put("personal_id_number", etssNumber.getText().toString());
            }
            // Sent even when the bank-code row is hidden, in which case it is still the first list
            // entry.
            map.put("bank_code", bankCode);
            map.put("branch_code", etBranchCode.getText().toString());
            map.put("ip", AndyUtils.getIPAddress(true));

            AppLog.Log("BankDetailActivity", "Set Bank Detail url :::" + map.get("url"));

            new HttpRequester(this, map,
                    38, this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        switch (parent.getId()) {
            case R.id.spAccountType:
                accountType = getResources().getStringArray(R.array.bank_name)[position];

                break;
            case R.id.spBankCode:
                bankCode = getResources().getStringArray(R.array.bank_code_list)[position];

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
