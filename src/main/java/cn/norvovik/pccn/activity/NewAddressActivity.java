/*
 * Collects a receiver name, mobile number, region and detail address, checks them, and saves them
 * as a new address through a background task, then hands the saved address back to the caller. The
 * region comes from ProvinceChoiceActivity: when it returns result 1, onActivityResult joins the
 * province, city and district names held on the PccnApp singleton into city. A save click fills
 * the shared orderAddress field and starts SaveAddressTask, which sends that same object with
 * ApiCaller.createNewAddress. On a "200" status the returned address_id is copied onto the object.
 * The object is then put into the launching intent as "newAddress" with result code 1, and the
 * activity finishes.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends PccnBaseActivity
{
    private Button backButton;
    private EditText userNameEdit;
    private EditText mobileEdit;
    private TextView cityText;
    private EditText addressEdit;

    private Button saveButton;

    private String receiverName;
    private String mobile;
    /**
     * Stays null until a region has been picked; the save handler treats null or blank as no
     * region chosen.
     */
    private String city;
    private String fullAddress;

    private SaveAddressTask saveTask;

    /**
     * Set on the UI thread just before execute and cleared in onPostExecute; while it is true,
     * save clicks still validate and toast but start no second task.
     */
    private boolean submitting;
    /**
     * Built on the first save click and reused afterwards, so values set by an earlier, failed
     * attempt remain until they are overwritten.
     */
    private OrderAddress orderAddress;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 (the picker started from the city text) with result code 1 changes
        // the region; a cancelled or other result leaves city as it was. The returned Intent is
        // not read, because the names come from the app singleton.
        if (requestCode == 1 && resultCode == 1)
        {
            PccnApp app = PccnApp.getInstance();
            // The three names are joined with no separator, e.g. "A", "B" and "C" give "ABC".
            city = app.provinceName + app.cityName + app.districtName;

            cityText.setText(city);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_address);

        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        userNameEdit = (EditText) findViewById(R.id.new_address_username_et);
        mobileEdit = (EditText) findViewById(R.id.new_address_mobile_et);
        cityText = (TextView) findViewById(R.id.new_address_city_tv);
        addressEdit = (EditText) findViewById(R.id.new_address_addr_et);

        saveButton = (Button) findViewById(R.id.new_address_save_btn);

        backButton.setText("新建地址");
        backButton.setOnClickListener(new ClickListener());
        cityText.setOnClickListener(new ClickListener());
        saveButton.setOnClickListener(new ClickListener());
    }

    private final class ClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // Becomes true only once every check has passed; each failed check shows a toast and
            // breaks out of the switch before the submit step is reached.
            boolean validated = false;

            switch(view.getId())
            {
                case R.id.toolbar_back_btn:
                    finish();
                    break;

                case R.id.new_address_city_tv:
                    Intent intent = new Intent(NewAddressActivity.this, ProvinceChoiceActivity.class);
                    startActivityForResult(intent, 1);

                    break;

                case R.id.new_address_save_btn:
                    if (orderAddress == null)
                    {
                        orderAddress = new OrderAddress();
                    }

                    // The user id is refreshed from the app preferences on every click.
                    orderAddress.uid = PccnApp.getInstance().appPrefs.userId;

                    receiverName = userNameEdit.getText().toString();
                    // Whitespace-only input counts as empty, but the untrimmed text is what gets
                    // stored.
                    if (receiverName.trim().equals(""))
                    {
                        ToastUtil.makeText(NewAddressActivity.this, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    orderAddress.name = receiverName;

                    mobile = mobileEdit.getText().toString();
                    if (mobile.trim().equals(""))
                    {
                        ToastUtil.makeText(NewAddressActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    orderAddress.mobile = mobile;

                    String detail = addressEdit.getText().toString();
                    // The detail address is checked before the region, so with both missing only
                    // the detail prompt is shown.
                    if (detail.trim().equals(""))
                    {
                        ToastUtil.makeText(NewAddressActivity.this, "请填写详细地址", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    else if (city == null || city.trim().equals(""))
                    {
                        ToastUtil.makeText(NewAddressActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    else
                    {
                        // The stored address is the region text followed directly by the detail,
                        // e.g. "ABC" and "Room 1" give "ABCRoom 1".
                        fullAddress = city + detail;
                        orderAddress.address = fullAddress;

                        validated = true;
                    }

                    if (validated && !submitting)
                    {
                        submitting = true;
                        saveTask = new SaveAddressTask();
                        saveTask.execute();
                    }

                    break;
            }
        }

    }

    private final class SaveAddressTask extends AsyncTask<String, Object, String>
    {
        @Override
        protected final String doInBackground(String... args)
        {
            submitting = true;

            // Runs off the UI thread; whatever string comes back is handed to onPostExecute, where
            // a null is ignored.
            return ApiCaller.createNewAddress(orderAddress);
        }

        @Override
        protected final void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Cleared before the response is examined, so a null response, a status other than
            // "200" or unparsable JSON re-enables saving and leaves the screen open with no
            // message shown.
            submitting = false;

            if (loadDialog != null)
            {
                loadDialog.hide();
            }

            if (result != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.optString("status");
                    // optString returns an empty string for a missing key, so addressId can be
                    // empty but not null.
                    String addressId = jsonObject.optString("address_id");

                    if (status.trim().equals("200"))
                    {
                        ToastUtil.makeText(NewAddressActivity.this, "已新增地址", Toast.LENGTH_SHORT).show();

                        if (orderAddress != null)
                        {
                            orderAddress.addressId = addressId;
                        }

                        // The launching intent itself is reused as the result data, so callers get
                        // its original extras plus "newAddress" and must check for result code 1.
                        Intent intent = getIntent().putExtra("newAddress", orderAddress);
                        setResult(1, intent);

                        finish();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();

            // The dialog belongs to the base class and is only built when none exists yet;
            // onPostExecute hides it whatever the outcome of the save.
            if (loadDialog == null)
            {
                createLoadDialog();
            }

            loadDialog.show();
        }
    }
}
