/*
 * Lets the user switch an invoice on or off for an order, choose between normal (codes 1 or 2) and
 * electronic (code 3) kinds, pick a person or company title and a mailing address, and returns the
 * result to the caller as a CartGoods under "data". onCreate reads any earlier invoice ("item")
 * and a default consignee from the intent, wires the views and asks StoreApi for the offered
 * options. Each option is a CartGoods whose id is a kind and whose price and name supply the fee
 * and hint. refreshInvoiceViews redraws everything from invoiceTypeCode, and submitInvoice or
 * handleBack set the result and finish.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.model.CartGoods;
import com.ixravex.app.model.GoodsList;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class CompleteInvoiceActivity extends BaseActivity {
    String tag = "CompleteInvoiceActivity";

    ToggleButton invoiceToggle;
    TextView invoiceTypeView;
    RadioGroup typeGroup;
    TextView normalHintView;
    TextView hintView;

    RelativeLayout companyLayout;
    EditText titleInput;

    RelativeLayout addressLayout;
    TextView senderNameView;
    TextView senderInfoView;

    LinearLayout invoiceLayout;

    /**
     * Address passed in as the "consignee" extra; used as the mailing address when no earlier
     * invoice is being edited.
     */
    private ShippingAddress defaultConsignee;
    /**
     * Address currently shown and submitted; set on refresh from the earlier invoice or the
     * default, or from the picker in onActivityResult.
     */
    private ShippingAddress selectedConsignee;
    /**
     * Id of the chosen option: 1 or 2 mean normal, 3 electronic. It is overwritten once options
     * load, and the type switch only ever sets 3 or 1.
     */
    private int invoiceTypeCode = 1;
    private RadioButton personRadio;
    private RadioButton companyRadio;

    /**
     * Base left padding for both radio buttons; refreshInvoiceViews applies it differently per SDK
     * level.
     */
    private int paddingDp = 5;

    /**
     * Options returned by the server; null until loadInvoiceData succeeds, and every lookup treats
     * null as not loaded.
     */
    GoodsList invoiceInfo;
    /**
     * Clone of the invoice passed in, taken in onCreate; handleBack compares the screen against it
     * and returns it when the user leaves without submitting.
     */
    CartGoods savedItem;
    /**
     * Invoice being edited: the one passed in at first, then replaced by each submitInvoice or
     * buildInvoiceItem call.
     */
    CartGoods invoiceItem;

    // 1: 不显示寄送地址, 2: 显示寄送地址
    private int resolveAddressMode() {
        // Before options load, the address row is shown.
        if (this.invoiceInfo == null || this.invoiceInfo.getGoods() == null) {
            return 2;
        }
        // When an earlier invoice is being edited, its own choice wins: no consignee means it was
        // not mailed.
        if (invoiceItem != null) {
            return this.invoiceItem.getMailConsignee() == null ? 1 : 2;
        }
        // For a fresh invoice the offered ids decide: options [1, 3] hide the address, while
        // options [2, 3] show it.
        ArrayList<Integer> types = getItemTypes();
        if (types.contains(1)) {
            return 1;
        }
        return 2;
    }

    /**
     * Collects every offered option id in server order; callers must first check invoiceInfo and
     * its list for null, or the loop throws.
     */
    private ArrayList<Integer> getItemTypes() {
        ArrayList<Integer> types = new ArrayList<Integer>();
        for (CartGoods good : this.invoiceInfo.getGoods()) {
            types.add(good.getId());
        }
        return types;
    }

    /**
     * Switching works only when the server offers the other kind: normal to electronic needs id 3
     * listed, and electronic to normal needs 1 or 2. Options not loaded yet, or an empty option
     * list, block switching.
     */
    private boolean canSwitchInvoiceType() {
        if (this.invoiceInfo == null || this.invoiceInfo.getGoods() == null) {
            return false;
        }
        ArrayList<Integer> types = getItemTypes();
        if (types == null || types.size() == 0) {
            return false;
        }
        if (isNormalInvoice() && types.contains(3)) {
            return true;
        }
        if (this.invoiceTypeCode == 3
                && (types.contains(1) || types.contains(2))) {
            return true;
        }
        return false;
    }

    /**
     * Fetches options for the product and unit ids from the intent. onComplete serves as the
     * failure path and onProgress as the success path. On success the first option sets the kind
     * unless an earlier invoice supplies one, then the views are drawn with createBySheet true.
     */
    private void loadInvoiceData(String pid, String uid) {
        StoreApi.getInvoice(pid, uid, new Callback<GoodsList>() {
            @Override
            public void onStart() {
                showDefaultLoading();
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onProgress(int progress, GoodsList data) {
                dismissLoading();
                // A missing or empty list leaves invoiceInfo null, so switching stays blocked and
                // the fee stays 0.
                if (data == null || data.getGoods() == null || data.getGoods().size() == 0) {
                    showToast("异常，请重试");
                    return;
                }
                invoiceInfo = data;
                CartGoods current = data.getGoods().get(0);
                if (invoiceItem != null) {
                    invoiceTypeCode = invoiceItem.getId();
                } else {
                    invoiceTypeCode = current.getId();
                }
                refreshInvoiceViews(true);
            }
        });
    }

    /**
     * Redraws the invoice section from invoiceTypeCode. createBySheet is true only after loading;
     * it then restores the company title and the person/company choice from the earlier invoice. A
     * type switch passes false, so typed input is kept. A code outside 1 to 3 enters neither
     * branch and only updates the hint.
     */
    private void refreshInvoiceViews(boolean createBySheet) {
        invoiceTypeView.setCompoundDrawables(null, null, null, null);
        // Below API 17 the padding is dp converted to pixels plus 20 dp; from 17 on, paddingDp
        // goes straight into setPadding, which takes pixels.
        if (Build.VERSION.SDK_INT < 17) {
            personRadio.setPadding(AppUtils.dpToPx(getApplicationContext(), paddingDp + 20), 0, 0, 0);
            companyRadio.setPadding(AppUtils.dpToPx(getApplicationContext(), paddingDp + 20), 0, 0, 0);
        } else {
            personRadio.setPadding(0 + paddingDp, 0, 0, 0);
            companyRadio.setPadding(0 + paddingDp, 0, 0, 0);
        }
        if (isNormalInvoice()) {
            invoiceTypeView.setText("普通发票");
            typeGroup.setVisibility(View.VISIBLE);
            normalHintView.setVisibility(View.GONE);

            // This visibility matters beyond display: getInvoiceKind reads it to choose option 1
            // or 2 for the fee and hint.
            int authMode = resolveAddressMode();
            if (authMode == 1) {
                addressLayout.setVisibility(View.GONE);
            } else if (authMode == 2) {
                addressLayout.setVisibility(View.VISIBLE);
                // An earlier invoice keeps its own consignee; otherwise the intent's default is
                // used, and a null one shows the pick prompt.
                this.selectedConsignee = this.invoiceItem == null ? this.defaultConsignee : this.invoiceItem.getMailConsignee();
                refreshConsigneeInfo();
            }
            // Set before the radios are restored below; the group's change listener then keeps
            // companyLayout in step with the restored choice.
            companyLayout.setVisibility(companyRadio.isChecked() ? View.VISIBLE : View.GONE);
            if (this.invoiceItem != null && createBySheet) {
                titleInput.setText(this.invoiceItem.getCompanyTitle());
                if (StringUtils.isNotBlank(this.invoiceItem.getCompanyTitle())) {
                    companyRadio.setChecked(true);
                    personRadio.setChecked(false);
                } else {
                    companyRadio.setChecked(false);
                    personRadio.setChecked(true);
                }
            }
        } else if (this.invoiceTypeCode == 3) {
            invoiceTypeView.setText("电子发票");
            typeGroup.setVisibility(View.GONE);
            normalHintView.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
        }
        // Runs last because the hint depends on the addressLayout visibility set above.
        String hint = getInvoiceDescription();
        hintView.setText(hint);
    }

    // 3: 电子发票; 普通发票显示寄送地址时为2, 否则为1
    private int getInvoiceKind() {
        // Any code that is not normal also maps to 3. Because the result reads addressLayout
        // visibility, it is only right after refreshInvoiceViews has run.
        if (this.invoiceTypeCode == 3) {
            return 3;
        }
        if (!isNormalInvoice()) {
            return 3;
        }
        return addressLayout.getVisibility() == View.VISIBLE ? 2 : 1;
    }

    /**
     * With the toggle off, this returns RESULT_OK with no data, meaning no invoice. With it on, it
     * builds a new invoiceItem and checks that a mailed normal invoice has an address and that a
     * company title is not blank. A failed check shows a message and keeps the screen open, with
     * the half-built item left in invoiceItem.
     */
    private void submitInvoice() {
        if (this.invoiceToggle.isChecked()) {
            this.invoiceItem = new CartGoods();
            this.invoiceItem.setId(this.invoiceTypeCode);
            // Delivery mode follows the address row: 2 when shown, else 1, so an electronic
            // invoice gets 1.
            this.invoiceItem.setDeliveryMode(addressLayout.getVisibility() == View.VISIBLE ? 2 : 1);
            if (isNormalInvoice() && addressLayout.getVisibility() == View.VISIBLE) {
                this.invoiceItem.setMailConsignee(selectedConsignee);
                if (this.invoiceItem.getMailConsignee() == null) {
                    showToast("请选择寄送地址");
                    return;
                }
            }
            this.invoiceItem.setPrice(getInvoiceFee());
            // A company title applies only to normal invoices; for electronic ones the radio group
            // is hidden and its checked value is ignored.
            if (this.typeGroup.getCheckedRadioButtonId() == R.id.company && this.invoiceItem.getId() != 3) {
                String title = titleInput.getText().toString();
                this.invoiceItem.setCompanyTitle(title);
                if (StringUtils.isBlank(title)) {
                    showToast("抬头为空");
                    return;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("data", this.invoiceItem);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Fills the same fields as submitInvoice without the checks, so handleBack can compare the
     * screen with the saved invoice. It returns null when the toggle is off and also replaces
     * invoiceItem.
     */
    private CartGoods buildInvoiceItem() {
        if (!this.invoiceToggle.isChecked()) {
            return null;
        }
        this.invoiceItem = new CartGoods();
        this.invoiceItem.setId(this.invoiceTypeCode);
        this.invoiceItem.setDeliveryMode(addressLayout.getVisibility() == View.VISIBLE ? 2 : 1);
        if (isNormalInvoice() && addressLayout.getVisibility() == View.VISIBLE) {
            this.invoiceItem.setMailConsignee(selectedConsignee);
        }
        this.invoiceItem.setPrice(getInvoiceFee());
        if (this.typeGroup.getCheckedRadioButtonId() == R.id.company && this.invoiceItem.getId() != 3) {
            String title = titleInput.getText().toString();
            this.invoiceItem.setCompanyTitle(title);
        }
        return this.invoiceItem;
    }

    private void handleBack() {
        CartGoods current = buildInvoiceItem();
        // Leaves without asking when nothing changed: no invoice now and none at the start, or an
        // item equal to the saved one under CartGoods.equals.
        if ((this.savedItem == null && current == null) || (current != null && current.equals(this.savedItem))) {
            Intent intent = new Intent();
            intent.putExtra("data", this.savedItem);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Otherwise asks first; confirming returns the saved invoice and drops the edits, while
        // cancel keeps the screen.
        DialogHelper.showTwoButtonDialog(this, "发票信息未保存是否返回？", "返回", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int which) {
                Intent intent = new Intent();
                intent.putExtra("data", savedItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, "取消", null);
    }

    private boolean isNormalInvoice() {
        return this.invoiceTypeCode == 1 || this.invoiceTypeCode == 2;
    }

    /**
     * 0 until the options load.
     */
    private double getInvoiceFee() {
        // Returns the price of the option whose id equals getInvoiceKind(), and 0 when none
        // matches, e.g. kind 2 when only options 1 and 3 are offered.
        if (this.invoiceInfo == null || this.invoiceInfo.getGoods() == null) {
            return 0d;
        }
        int kind = getInvoiceKind();
        for (CartGoods good : this.invoiceInfo.getGoods()) {
            if (good.getId() == kind) {
                return good.getPrice();
            }
        }
        return 0d;
    }

    private String getInvoiceDescription() {
        // Same lookup as getInvoiceFee but returns the option's name, shown as the hint; it is
        // empty when options are not loaded or none matches.
        if (this.invoiceInfo == null || this.invoiceInfo.getGoods() == null) {
            return "";
        }
        int kind = getInvoiceKind();
        for (CartGoods good : this.invoiceInfo.getGoods()) {
            if (good.getId() == kind) {
                return good.getName();
            }
        }
        return "";
    }

    private void refreshConsigneeInfo() {
        // Writes province, city, district and detail, joined by spaces, into the consignee's tip
        // and then displays that tip. With no consignee, both lines show the pick prompt.
        if (this.selectedConsignee != null) {
            this.selectedConsignee.setTip(this.selectedConsignee.getProvince()
                    + " " + this.selectedConsignee.getCity()
                    + " " + this.selectedConsignee.getDistrict()
                    + " "
                    + this.selectedConsignee.getDetail()
                    );
            senderNameView.setText(this.selectedConsignee.getReceiverName());
            senderInfoView.setText(this.selectedConsignee.getTip());
        } else {
            senderNameView.setText("点击选择");
            senderInfoView.setText("点击选择");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the consignee picker opened from the address row; the chosen address
        // returns as "entity".
        if (resultCode == RESULT_OK && requestCode == 0) {
            this.selectedConsignee = (ShippingAddress) data.getSerializableExtra("entity");
            refreshConsigneeInfo();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completeinvoice_layout);

        setTitle("填写发票");

        // Both extras may be absent: no consignee leaves the address empty, and no item means a
        // fresh invoice with the toggle off.
        this.defaultConsignee = (ShippingAddress) getIntent().getSerializableExtra("consignee");
        invoiceItem = (CartGoods) getIntent().getSerializableExtra("item");
        if (this.invoiceItem != null) {
            // If cloning throws, savedItem stays null and handleBack treats the starting state as
            // no invoice.
            try {
                this.savedItem = (CartGoods) this.invoiceItem.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        invoiceToggle = (ToggleButton) findViewById(R.id.enableToggle);
        invoiceTypeView = (TextView) findViewById(R.id.invoiceType);
        typeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        normalHintView = (TextView) findViewById(R.id.onlyNormal);
        hintView = (TextView) findViewById(R.id.hintTv);
        companyLayout = (RelativeLayout) findViewById(R.id.inputCompanyLayout);
        titleInput = (EditText) findViewById(R.id.input);
        addressLayout = (RelativeLayout) findViewById(R.id.chooseAddress);
        senderNameView = (TextView) findViewById(R.id.senderName);
        senderInfoView = (TextView) findViewById(R.id.senderInfo);
        invoiceLayout = (LinearLayout) findViewById(R.id.invoiceLayout);
        this.personRadio = (RadioButton) findViewById(R.id.person);
        this.companyRadio = (RadioButton) findViewById(R.id.company);
        // Attached before setChecked below, so turning the toggle on for an earlier invoice also
        // shows the invoice section and hint.
        invoiceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                invoiceLayout.setVisibility(b ? View.VISIBLE : View.GONE);
                hintView.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        invoiceToggle.setChecked(this.invoiceItem == null ? false : true);
        this.typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any choice other than person shows the company title input.
                companyLayout.setVisibility(radioGroup.getCheckedRadioButtonId() == R.id.person ? View.GONE : View.VISIBLE);
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the consignee picker for a result under request 0, which onActivityResult
                // reads back.
                Intent intent = new Intent();
                intent.setClass(CompleteInvoiceActivity.this, PickConsigneeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("pickConsignee", true);
                intent.putExtra("global", true);
                intent.putExtra("withoutFare", true);
                startActivityForResult(intent, 0);
            }
        });
        invoiceTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching needs loaded options that offer the other kind. A switch to normal
                // always sets code 1, after which resolveAddressMode decides the address row.
                if (!canSwitchInvoiceType()) {
                    return;
                }
                invoiceTypeCode = isNormalInvoice() ? 3 : 1;
                refreshInvoiceViews(false);
            }
        });

        // Requested after every listener is attached; the callback redraws the views when options
        // arrive.
        loadInvoiceData(getIntent().getStringExtra("productId"), getIntent().getStringExtra("unitId"));

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInvoice();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page timing for analytics: started in onResume and ended here, both under tag.
        Analytics.onPageEnd(this.tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(this.tag);
    }
}
