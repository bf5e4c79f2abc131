/*
 * Shows a read-only profile of a peer whose data comes in through the launching Intent as the
 * "ApprovePeer" Parcelable. onCreate copies each text field of that object into its view and loads
 * the licence and certificate images through the shared ImageLoader. A single DetailsClickListener
 * handles the back label and both images. Tapping an image opens ImageBrowserActivity with that
 * image's URL, or shows a toast when there is no URL.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.image.ImageLoader;

/**
 * <p>Title: PeerDetailsMessageActivity.java<／p>
 * <p>Description: 同行资料<／p>
 */
public class PeerDetailsMessageActivity extends BaseActivity {

    private TextView backText;
    private TextView workText;
    private TextView titleText;
    private TextView companyText;
    private TextView companyAddressText;
    private TextView chargerText;
    private TextView productText;
    private TextView mobileText;
    private TextView telephoneText;
    private TextView licenceNumberText;
    private ImageView licenceImage;
    private ImageView certificateImage;

    private ApprovePeer peer;
    private ImageLoader imageLoader;
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peerdetails_activity);

        Intent intent = getIntent();
        // The screen needs this extra: every field below is read from peer without a null check.
        peer = intent.getParcelableExtra("ApprovePeer");
        username = intent.getStringExtra("username");

        backText = (TextView)findViewById(R.id.peer_details_back1);
        workText = (TextView)findViewById(R.id.peer_details_tv_work1);
        titleText = (TextView)findViewById(R.id.peer_details_title1);
        companyText = (TextView)findViewById(R.id.peer_details_tv_company1);
        companyAddressText = (TextView)findViewById(R.id.peer_details_tv_company_address1);
        chargerText = (TextView)findViewById(R.id.peer_details_tv_companyCharger1);
        productText = (TextView)findViewById(R.id.peer_details_tv_product1);
        mobileText = (TextView)findViewById(R.id.peer_details_tv_moblie1);
        telephoneText = (TextView)findViewById(R.id.peer_details_tv_telephone1);
        licenceNumberText = (TextView)findViewById(R.id.peer_details_tv_licence_number1);
        licenceImage = (ImageView)findViewById(R.id.peer_details_iv_licence1);
        certificateImage = (ImageView)findViewById(R.id.peer_details_iv_certificate1);

        titleText.setText("同行资料");
        // Appending "" turns each value into a string, so a null field shows as the text "null"
        // and not as an empty view.
        companyText.setText(peer.companyName + "");
        workText.setText(peer.work + "");
        companyAddressText.setText(peer.companyAddress + "");
        chargerText.setText(peer.companyCharger + "");
        productText.setText(peer.product + "");
        mobileText.setText(peer.mobile + "");
        telephoneText.setText(peer.telephone + "");
        licenceNumberText.setText(peer.licenceNumber + "");

        // A null or empty URL is passed straight to displayImage; the click handlers below check
        // for an empty URL themselves.
        imageLoader = ImageLoader.getInstance(this);
        imageLoader.displayImage(peer.licenceUrl, licenceImage);
        imageLoader.displayImage(peer.certificateUrl, certificateImage);

        // One instance serves all three views and tells them apart by view id in onClick.
        DetailsClickListener dtailsListener = new DetailsClickListener();
        backText.setOnClickListener(dtailsListener);
        licenceImage.setOnClickListener(dtailsListener);
        certificateImage.setOnClickListener(dtailsListener);
    }

    public final class DetailsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.peer_details_back1:
                    finish();
                    break;
                // The braces give each case its own path and intent variables, so the certificate
                // case can reuse the same names.
                case R.id.peer_details_iv_licence1: {
                    String path = peer.licenceUrl;
                    // TextUtils.isEmpty covers both null and "", so a missing licence URL shows a
                    // toast instead of opening the browser.
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(PeerDetailsMessageActivity.this, "您尚未添加图片", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(PeerDetailsMessageActivity.this, ImageBrowserActivity.class);
                        // ImageBrowserActivity gets the image address under the key "url".
                        intent.putExtra("url", path);
                        startActivity(intent);
                    }
                }
                break;
                // Same flow as the licence case, using the certificate URL.
                case R.id.peer_details_iv_certificate1: {
                    String path = peer.certificateUrl;
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(PeerDetailsMessageActivity.this, "您尚未添加图片", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(PeerDetailsMessageActivity.this, ImageBrowserActivity.class);
                        intent.putExtra("url", path);
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    }
}
