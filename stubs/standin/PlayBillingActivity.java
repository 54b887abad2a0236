package standin;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN for the store's purchase screen: it shows nothing and gives back at once the store's
 * answer for the SKU (PlayBilling.purchase), as the screen's result.
 */
public class PlayBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, PlayBilling.purchase(getIntent().getStringExtra(PlayBilling.EXTRA_SKU)));
        finish();
    }
}
