/*
 * Call-dialing panel with an address field and a call button. It is shown only while remote call
 * placing is enabled in CallsCache, the user preference allows it and no call is active.
 * Visibility is checked when the view is attached and again on each calls-updated broadcast. A
 * receiver delivers the broadcasts and is registered from attach until detach.
 */
package com.zenmevia.android.tablet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.i18n.I18n;

public class InitCallView extends LinearLayout implements View.OnClickListener {

  /**
   * An inner class, so it can call updateVisibility on the enclosing view.
   */
  private class CallUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      if ("com.zenmevia.android.tablet.CALLS_UPDATED".equals(intent.getAction())) {
        updateVisibility();
      }
    }
  }

  private CallUpdateReceiver receiver = null;

  private CallAddressView addressView = null;

  private View call = null;

  private View separator = null;

  public InitCallView(Context context, AttributeSet attrs) {

    super(context, attrs);
  }

  private void placeCall() {

    // The address is read and normalized before reset runs, so the call uses the number that was
    // typed.
    String msisdn = I18n.normalizeMsisdn(addressView.getAddress());
    addressView.reset();
    CallsCache.getInstance().placeCall(msisdn);
  }

  private void updateVisibility() {

    boolean activeCalls = !CallsCache.getInstance().getActiveCalls().isEmpty();
    // If any of the three conditions is false, the panel is hidden with GONE and takes no space.
    boolean visible =
        CallsCache.PLACE_CALLS_REMOTELY && App.getPreferences().isCallInitEnabled() && !activeCalls;
    setVisibility(visible ? VISIBLE : GONE);
  }

  @Override
  protected void onAttachedToWindow() {

    super.onAttachedToWindow();
    updateVisibility();

    // register receiver to subscribe to calls-updated intents
    Context context = getContext();
    if (context != null) {
      receiver = new CallUpdateReceiver();
      // Registered on attach and removed on detach, so broadcasts update visibility only while the
      // view is attached.
      context.registerReceiver(receiver, new IntentFilter("com.zenmevia.android.tablet.CALLS_UPDATED"));
    }
  }

  @Override
  public void onClick(View v) {

    if (v.equals(call)) {
      placeCall();
    }
  }

  @Override
  protected void onDetachedFromWindow() {

    super.onDetachedFromWindow();

    Context context = getContext();
    if (context != null) {
      // receiver is cleared after unregistering, so a later attach registers a new one and a
      // second detach does not unregister again.
      if (receiver != null) {
        context.unregisterReceiver(receiver);
        receiver = null;
      }
    }
  }

  @Override
  protected void onFinishInflate() {

    super.onFinishInflate();

    separator = findViewById(R.id.separator);
    addressView = (CallAddressView) findViewById(R.id.address);
    call = findViewById(R.id.call);

    // Only the call button uses this listener, which is why onClick checks for that button alone.
    call.setOnClickListener(this);
  }
}
